/*
 * Pairs a presenter that loads question-and-answer details by id with a view that receives them as
 * TopicDetailModel lists.
 */
package vn.talritix.veltania.view.setting

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.TopicDetailModel

interface QADetailContractor {
    interface Presenter: IBasePresenter<View> {
        fun getQADetail(qaId : String)
    }
    interface View: IBaseView {
        fun showListQADetail(listQA : List<TopicDetailModel>)
    }
}

/*
 * Declares the contract for the question-and-answer category screen: the presenter fetches
 * categories and the view receives them as a mutable list of topics.
 */
package vn.talritix.veltania.view.setting

import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.model.TopicModel

interface QuestionAnswerContractor {
    interface View : IBaseView {
        fun showListCategories(categories: MutableList<TopicModel>)
    }

    interface Presenter : IBasePresenter<QuestionAnswerContractor.View> {
        fun getCategories()

    }
}

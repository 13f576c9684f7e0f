/*
 * A group of cinemas in an expandable list whose children depend on its type. Near-me headers
 * expose no children. Area headers report half their cinemas, rounded up. Any other type reports
 * all of its cinemas.
 */
package vn.talritix.veltania.model

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

import vn.talritix.veltania.view.cenima.CenimaFragment

class AreaCinema(title: String?, var cinemas: List<CinemaModel>?, var type: Int = CenimaFragment.TYPE_HEADER_AREA, var cinema: CinemaModel? = null, var area: CinemaProvinceModel? = null) : ExpandableGroup<CinemaModel>(title, cinemas) {
    /**
     * Near-me groups return a fresh empty list, so nothing is listed under them.
     */
    override fun getItems(): MutableList<CinemaModel> {
        if (type == CenimaFragment.TYPE_HEADER_NEAR_ME) {
            return mutableListOf()
        }

        return super<ExpandableGroup>.getItems()
    }

    override fun getItemCount(): Int {
        if (type == CenimaFragment.TYPE_HEADER_NEAR_ME) {
            return 0
        } else if (type == CenimaFragment.TYPE_HEADER_AREA) {
            // Integer division plus the remainder rounds half up; for example, 5 cinemas give 5/2
            // + 5%2 = 2 + 1 = 3.
            return super<ExpandableGroup>.getItemCount() / 2 + super<ExpandableGroup>.getItemCount() % 2
        }

        return super<ExpandableGroup>.getItemCount()
    }
}

/*
 * Shows one list of films in a RecyclerView, loading it through ListFilmPresenter with the type
 * kept in the fragment arguments. onViewCreated creates the adapter and then starts the first
 * load. Results come back through showListFilm, which swaps the adapter's list. Each row shows the
 * poster, title, format, genre, duration and an age icon. A tap on a row opens the booking screen,
 * and the trailer button starts TrailerPlayActivity.
 */
package vn.talritix.veltania.view.film

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_listfilm.*
import kotlinx.android.synthetic.main.item_film_in_list.view.*

import vn.talritix.veltania.helper.extension.load

import vn.talritix.veltania.R
import vn.talritix.veltania.base.BaseFragment
import vn.talritix.veltania.base.IBasePresenter
import vn.talritix.veltania.base.IBaseView
import vn.talritix.veltania.global.Tracking
import vn.talritix.veltania.helper.extension.getString
import vn.talritix.veltania.helper.extension.gone
import vn.talritix.veltania.helper.extension.toImageUrl
import vn.talritix.veltania.helper.extension.visible
import vn.talritix.veltania.helper.support.TrailerPlayActivity
import vn.talritix.veltania.model.FilmModel

class ListFilmFragment : BaseFragment(), ListFilmContractor.View {
    override fun showListFilm(films: List<FilmModel>) {
        // The list is replaced before the redraw is posted. adapter is set only in onViewCreated,
        // so a call that comes before then throws. If activity is null, no redraw is posted.
        adapter.films = films
        activity?.runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }

    override fun getLayoutRes() = R.layout.fragment_listfilm

    override fun isShowToolbar() = false

    private lateinit var adapter: Adapter

    override fun getPresenter(): IBasePresenter<IBaseView>? = presenter as? IBasePresenter<IBaseView>

    override fun isPaddingBottomBar() = paddingBottomBar

    /**
     * Read from the arguments on each access; a fragment built without getInstance gets 0.
     */
    private val type get() = arguments?.getInt("type") ?: 0

    override fun onRefresh() {
        super.onRefresh()
        // The pull indicator is closed at once rather than when the data arrives; the reload then
        // runs with the same type.
        activity?.runOnUiThread { refreshView?.finishRefreshing() }
        presenter.getListFilm(type)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = Adapter(listOf())
        recyclerView.adapter = adapter
        presenter.getListFilm(type)
    }

    private val presenter = ListFilmPresenter()

    private var paddingBottomBar = false

    companion object {
        /**
         * type picks which list is loaded; type 1 also marks the first row. It is kept in the
         * arguments, so a fragment made again by the system loads the same list.
         */
        fun getInstance(type: Int): ListFilmFragment {
            val fragment = ListFilmFragment()
            fragment.arguments = Bundle().apply { putInt("type", type) }
            return fragment
        }
    }

    private inner class Adapter(var films: List<FilmModel>) : RecyclerView.Adapter<Holder>() {
        override fun getItemCount(): Int {
            return films.size
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val model = films[position]
            holder.itemView.ivBanner.load(model.mainPosterUrl?.toImageUrl())
            holder.itemView.tvFilmTitle.text = model.name
            holder.itemView.setOnClickListener {
                Tracking.share().selectMovie(this@ListFilmFragment.context,model.filmId,model.name)
                openFragment(BookByFilmFragment.getInstance(model))
            }
            // The safe call skips the listener when the row layout has no btnPlayTrailer. The
            // intent carries trailerURL under the key trailerId.
            holder.itemView.btnPlayTrailer?.setOnClickListener {
                val intent = Intent(activity, TrailerPlayActivity::class.java)
                intent.putExtra("trailerId", model.trailerURL)
                activity?.startActivity(intent)
            }

            // Holders are reused, so the else branch must hide fillSTT again. Without it, a row
            // recycled from position 0 would keep showing it.
            if (type == 1 && position == 0) {
                holder.itemView.fillSTT.visible()
            } else {
                holder.itemView.fillSTT.gone()
            }
            holder.itemView.tvFilm2d.text = "(${model.filmFormatName})"
            holder.itemView.tvFilmType.text = model.filmGenner
            // For a duration of 120 this reads "120 " followed by the minute string.
            holder.itemView.tvFilmDuration.text = "${model.duration} ${R.string.minute.getString()}"

            // A null or empty age name hides the icon. Otherwise the name is lowercased, so "C16"
            // maps to c_16, and any unmatched name such as "T18" falls back to the p icon.
            if (model.filmRestrictAgeName?.length?:0>0) {
                holder.itemView.ivTypeAge.visible()
                holder.itemView.ivTypeAge.setImageResource(
                        when (model.filmRestrictAgeName?.toLowerCase() ?: "p") {
                            "p" -> R.drawable.ic_age_p
                            "c13" -> R.drawable.ic_age_c_13
                            "c16" -> R.drawable.c_16
                            "c18" -> R.drawable.ic_age_c_18
                            else -> R.drawable.ic_age_p
                        }
                )
            } else {
                holder.itemView.ivTypeAge.gone()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.item_film_in_list,
                            parent,
                            false
                    )
            )
        }
    }

    /**
     * Carries no fields; its row views are reached through synthetic view accessors on itemView.
     */
    private inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

/*
 * Reads every issue from a bundled JSON asset into cover items and pages them into a two-column
 * grid. The showMore closure owns the count of shown items; it runs once before the view returns
 * and again at each scroll to the end. Each new view rereads the file and starts over at the first
 * page.
 */
package dk.velrotor.archive

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalKt
import org.json.JSONObject

/**
 * The archive tab: the provisional issues of the app's data file as a grid of covers, a page more
 * each time the grid is scrolled to its end; a tap on a cover opens that issue in the reader.
 */
class ArchiveFragment : Fragment(), ProvisionalItemListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val issues = readIssues()
        val adapter = ProvisionalAdapter(this)
        var shown = 0
        val showMore = {
            shown = minOf(shown + PAGE_SIZE, issues.size)
            adapter.submitList(issues.take(shown))
        }
        showMore()
        return RecyclerView(requireContext()).apply {
            layoutManager = GridLayoutManager(context, 2)
            this.adapter = adapter
            addOnScrolledToEndListener(showMore)
        }
    }

    override fun onProvisionalItemSelected(item: ProvisionalKt.ProvisionalItem) {
        startActivity(Intent(requireContext(), SpreadActivity::class.java).putExtra(SpreadActivity.EXTRA_CATALOG, item.catalog))
    }

    // assets/archive.json: {"customer", "issues": [{"folder", "date", "width", "height" (of the front page), "pages": [art]}]}
    private fun readIssues(): List<ProvisionalKt.ProvisionalItem> {
        val archive = JSONObject(requireContext().assets.open("archive.json").bufferedReader().use { it.readText() })
        val issues = archive.getJSONArray("issues")
        return (0 until issues.length()).map { i ->
            val issue = issues.getJSONObject(i)
            val pages = issue.getJSONArray("pages")
            // The customer comes from the file's top level and is the same for every issue.
            val catalog = Catalog(archive.getString("customer"), issue.getString("folder"), issue.getString("date"),
                ArrayList((0 until pages.length()).map { pages.getString(it) }))
            // The cover is the first page's asset path, so an issue with no pages throws here, as
            // does any missing key.
            ProvisionalKt.ProvisionalItem(catalog, "file:///android_asset/" + catalog.pages[0],
                ProvisionalKt.Image(issue.getInt("width"), issue.getInt("height")))
        }
    }

    private companion object {
        const val PAGE_SIZE = 6
    }
}

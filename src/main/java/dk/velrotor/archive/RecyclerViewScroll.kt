package dk.velrotor.archive

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

// Calls onScrolledToEnd once per newly grown item count, when the scroll position gets within threshold of the end.
fun RecyclerView.addOnScrolledToEndListener(onScrolledToEnd: () -> Unit) {
    // The counters live in this listener object, so each call adds separate state.
    this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        private val threshold = 5
        private var lastSeenCount = 0
        private var isReady = true
        override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
            // Requires a GridLayoutManager; the cast throws for any other layout manager.
            val layoutManager = layoutManager as GridLayoutManager

            val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
            val totalItemCount = layoutManager.itemCount
            val visibleItemCount = layoutManager.childCount

            // Arming: a grown item count is recorded and the listener waits for the end; after
            // firing, an unchanged count keeps it disarmed, so each count fires at most once.
            if (isReady && totalItemCount > lastSeenCount) {
                lastSeenCount = totalItemCount
                isReady = false
            }
            // Example: 40 items, last visible 32 and 6 visible gives 8 <= 11, so it fires.
            if (!isReady && totalItemCount - lastVisiblePosition <= visibleItemCount + threshold) {
                onScrolledToEnd()
                isReady = true
            }
        }
    })
}

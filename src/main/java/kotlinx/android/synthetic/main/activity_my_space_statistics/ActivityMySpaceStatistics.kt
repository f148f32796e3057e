package kotlinx.android.synthetic.main.activity_my_space_statistics

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.calmevel.baob.R
import com.calmevel.baob.views.KoalaSwipeRefreshLayout
import com.calmevel.baob.views.MyToolbar

/**
 * Views of layout activity_my_space_statistics, looked up by id (the accessors the retired
 * kotlin-android-extensions plug-in used to generate).
 */
val Activity.toolbar: MyToolbar get() = findViewById<MyToolbar>(R.id.toolbar)!!
val Activity.sr: KoalaSwipeRefreshLayout get() = findViewById<KoalaSwipeRefreshLayout>(R.id.sr)!!
val Activity.rv: RecyclerView get() = findViewById<RecyclerView>(R.id.rv)!!

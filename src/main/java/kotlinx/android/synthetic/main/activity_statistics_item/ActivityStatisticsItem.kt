/*
 * Declares Activity extension properties that look up the statistics item screen's views by id on
 * each access. Nothing is cached, so every read walks the view tree again. The !! makes a missing
 * view throw at once instead of yielding null.
 */
package kotlinx.android.synthetic.main.activity_statistics_item

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.calmevel.baob.R
import com.calmevel.baob.views.MyTextView
import com.calmevel.baob.views.MyToolbar
import com.github.mikephil.charting.charts.LineChart

/**
 * Views of layout activity_statistics_item, looked up by id (the accessors the retired
 * kotlin-android-extensions plug-in used to generate).
 */
val Activity.toolbar: MyToolbar get() = findViewById<MyToolbar>(R.id.toolbar)!!
val Activity.rv: RecyclerView get() = findViewById<RecyclerView>(R.id.rv)!!
val Activity.chart: LineChart get() = findViewById<LineChart>(R.id.chart)!!
/**
 * The four item_ views are typed as MyTextView, so callers can use them without a cast.
 */
val Activity.item_type: MyTextView get() = findViewById<MyTextView>(R.id.item_type)!!
val Activity.item_num: MyTextView get() = findViewById<MyTextView>(R.id.item_num)!!
val Activity.item_total_type: MyTextView get() = findViewById<MyTextView>(R.id.item_total_type)!!
val Activity.item_total_num: MyTextView get() = findViewById<MyTextView>(R.id.item_total_num)!!

package com.torvitor.gardaza.component.discovery

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.tabs.TabLayout
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Account
import com.torvitor.gardaza.component.DoctorsKit
import com.torvitor.gardaza.component.home.HealthFragment
import com.torvitor.gardaza.component.home.MainActivity
import com.torvitor.gardaza.component.person.collect.CollectActivity
import com.torvitor.gardaza.component.person.setting.SettingActivity
import com.torvitor.gardaza.view.InnerImageView
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.UserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An article opened from the Health tab's banner is collected, then listed under "my collection" and opened from there. */
@RunWith(RobolectricTestRunner::class)
class ArticleCollectTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            Account.backend()
        }
    }

    @Test
    fun collectedArticleIsListed() {
        Account.login(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), "13800880041")
        // the Health tab's banner shows its page (the placeholder: no picture URL), which opens its article
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get() as FragmentActivity
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        val banner = main.supportFragmentManager.fragments.filterIsInstance<HealthFragment>().single().requireView().findViewById<View>(R.id.view_pager)
        Account.waitFor("the banner's page") { banner.findViewById<ImageView>(R.id.image)?.drawable != null }
        banner.findViewById<View>(R.id.image).performClick()
        val shown = DoctorsKit.nextStarted("the article", ArticleDetailActivity::class.java)
        assertEquals(101, shown.getIntExtra(ArticleDetailActivity.ACRTICLE_ID, 0))
        val article = Robolectric.buildActivity(ArticleDetailActivity::class.java, shown).setup().get()
        val count = article.findViewById<TextView>(R.id.tv_star_num)
        val star = article.findViewById<InnerImageView>(R.id.image_star)
        Account.waitFor("the article") { article.findViewById<TextView>(R.id.readCountTv).text.startsWith("阅读") }
        // the star shows (its placeholder art has a size) and looks otherwise once collected
        assertTrue(star.imageView.drawable.intrinsicWidth > 0)
        val uncollected = star.imageView.drawable.current
        star.performClick()
        Account.waitFor("the star count") { count.text.toString() == "1" }
        assertTrue(star.imageView.isSelected)
        assertNotSame(uncollected, star.imageView.drawable.current)

        val collect = Robolectric.buildActivity(CollectActivity::class.java).setup().get()
        Account.waitFor("the collected article") { "术后如何进行程控" in Account.texts(collect) }
        var row = Account.find(collect.window.decorView, "术后如何进行程控")!!
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        val opened = DoctorsKit.nextStarted("the article again", ArticleDetailActivity::class.java)
        val reopened = Robolectric.buildActivity(ArticleDetailActivity::class.java, opened).setup().get()
        Account.waitFor("the article again") { reopened.findViewById<TextView>(R.id.readCountTv).text.startsWith("阅读") }
        assertFalse(reopened.isFinishing)
        // reopened, it shows this user's collect and the count; its star takes the collect back
        val again = reopened.findViewById<InnerImageView>(R.id.image_star)
        assertTrue(again.imageView.isSelected)
        assertEquals("1", reopened.findViewById<TextView>(R.id.tv_star_num).text.toString())
        again.performClick()
        Account.waitFor("taken back") { reopened.findViewById<TextView>(R.id.tv_star_num).text.toString() == "0" }
        assertFalse(again.imageView.isSelected)
        Account.waitFor("the collect list emptied") { "术后如何进行程控" !in Account.texts(collect) }
    }

    @Test
    fun secondTapTakesTheCollectBack() {
        Account.login(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), "13800880042")
        val app = RuntimeEnvironment.getApplication()
        val article = Robolectric.buildActivity(ArticleDetailActivity::class.java,
            Intent(app, ArticleDetailActivity::class.java).putExtra(ArticleDetailActivity.ACRTICLE_ID, 101)).setup().get()
        val count = article.findViewById<TextView>(R.id.tv_star_num)
        val star = article.findViewById<InnerImageView>(R.id.image_star)
        Account.waitFor("the article") { article.findViewById<TextView>(R.id.readCountTv).text.startsWith("阅读") }
        star.performClick()
        Account.waitFor("collected") { count.text.toString() == "1" }
        shadowOf(Looper.getMainLooper()).idle() // ButterKnife takes one click a frame
        star.performClick()
        Account.waitFor("taken back") { count.text.toString() == "0" }
        assertFalse(star.imageView.isSelected)

        val kept = RetrofitTools.createApi(ApiService::class.java)
            .getCollectionList(UserUtils.getHeader(), ParamMap().addParam("patient_id", UserUtils.getUserId()).addParam("size", 10)).blockingFirst()
        assertTrue(kept.data.isEmpty())
    }
}

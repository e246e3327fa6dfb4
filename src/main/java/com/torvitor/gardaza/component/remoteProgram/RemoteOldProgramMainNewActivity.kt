/*
 * Shows a patient's remote programming home screen: two server lists, the bound external
 * controller, and buttons to reserve, start, bind, check and view records. build wires every view
 * once, while onResume, onNewIntent and pull-to-refresh call initData. initData chains the
 * appointment request into the sign-in request and then into switchBind, so the bind area is
 * styled only after both adapters hold fresh data. Two buttons create a RemoteOldListPopupWindow
 * on demand and share the mRemotePop field; the lifecycle methods pause, resume and stop that
 * popup. A weakly held static reference lets other code close the screen.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.brasavel.business.UserCommon
import com.torvitor.brasavel.mq.Singleton
import com.torvitor.base_common.utils.ScreenUtil
import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.device.DetectionMainActivity
import com.torvitor.gardaza.component.person.order.OrderListActivity
import com.torvitor.gardaza.component.person.remotectrl.RemotectrlOldRecordListActivity
import com.torvitor.gardaza.component.remoteProgram.order.RemoteOldOrderDetailActivity
import com.torvitor.gardaza.utils.BluetoothUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.PermissionUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.checkBluetoothPermisson
import com.torvitor.gardaza.utils.dpToPx
import com.torvitor.gardaza.view.CommonPopupWindow
import com.torvitor.gardaza.view.MenuItem
import com.torvitor.gardaza.view.recycleView.GridSpacingItemDecoration
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.lang.ref.WeakReference

class RemoteOldProgramMainNewActivity : BaseActivity() {

  companion object {
    /**
     * Set in build and held weakly, so this static field does not keep a finished activity in
     * memory; it is null until the first build.
     */
    private var mActivityRef: WeakReference<RemoteOldProgramMainNewActivity>? = null

    /**
     * Finishes the last built instance if it still exists; does nothing when none was built or the
     * reference was already cleared.
     */
    fun finishRemoteProgramMainNewActivity() {
      mActivityRef?.let {
        it.get()?.let {
          it.finish()
        }
      }
    }
  }

  /**
   * Read once when the activity is constructed; its user_real_id goes to every popup, so later
   * changes to the user detail are not seen here.
   */
  private val patient = UserUtils.getUserDetail()
  val mqttConnection = Singleton.getMqttConnection()

  /**
   * A second inflation of the same layout that is never attached; it serves only as the parent
   * view passed to showAtLocation for the popups.
   */
  lateinit var mContentView: View
  var mSensorData = true

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    //去掉statusbar,使整个view去掉statusbar
    this.window.statusBarColor = Color.TRANSPARENT
    // Lets the layout draw under the now transparent status bar; mStatusBg can cover that area
    // when it is made visible.
    this.window.decorView.systemUiVisibility =
      (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

  }

  override fun getLayoutId(): Int {
    return R.layout.activity_old_remote_program_main_new
  }

  /**
   * Assigned only when mStartTv or mToReserveRl is tapped, and each tap replaces it, so the
   * lifecycle methods check isInitialized and act only on the latest popup.
   */
  lateinit var mRemotePop: RemoteOldListPopupWindow
  lateinit var mWaitRemoteAdapter: WaitRemoteAdapter
  lateinit var mReserveAdapter: ReserveAdapter

  override fun build() {
    // Registers this instance for finishRemoteProgramMainNewActivity; a newer instance overwrites
    // an older one.
    mActivityRef = WeakReference(this@RemoteOldProgramMainNewActivity)
    mContentView =
      LayoutInflater.from(context).inflate(R.layout.activity_old_remote_program_main_new, null)
    hideToolbar()
    findViewById<View>(R.id.mStatusBg).visibility = View.GONE
    showGudie()
    // The span count given to GridSpacingItemDecoration below matches this layout manager's 2, so
    // change both together.
    findViewById<RecyclerView>(R.id.mWaitRemoteRv).layoutManager = GridLayoutManager(context, 2)
    findViewById<RecyclerView>(R.id.mWaitRemoteRv).addItemDecoration(
      GridSpacingItemDecoration(
        2,
        dpToPx(12), false
      )
    )
    mWaitRemoteAdapter = WaitRemoteAdapter()
    findViewById<RecyclerView>(R.id.mWaitRemoteRv).adapter = mWaitRemoteAdapter
    findViewById<RecyclerView>(R.id.mReserveRv).layoutManager = LinearLayoutManager(context)
    findViewById<RecyclerView>(R.id.mReserveRv).addItemDecoration(
      RecycleViewDivider(
        context,
        dpToPx(12),
        R.color.transparent
      )
    )
    mReserveAdapter = ReserveAdapter()
    findViewById<RecyclerView>(R.id.mReserveRv).adapter = mReserveAdapter

    // Ignores fast repeat taps and asks for audio, location, camera and storage permissions,
    // continuing only when they are granted. The listener is set before checkPermission so that
    // the result reaches it.
    mWaitRemoteAdapter.setOnItemClickListener { adapter, view, position ->
      if (UiUtils.isFastClickLarge()) return@setOnItemClickListener
      val utils = PermissionUtils()
      utils.setListener {
        if (it) {
          //判断是否已绑定体外设备，未绑定则提示去绑定
          val bean =
            mWaitRemoteAdapter.data[position]
          // Only a null MAC counts as unbound here; in that case the bind prompt shows and nothing
          // is saved or started.
          if (BluetoothUtils.getControllerMac() == null) {
            showRemoteDialog()
          } else {
            // The chosen doctor is saved and set as the current remote control doctor before
            // RemoteOldCheckActivity is started with have_sign set to true.
            UserUtils.saveRemoteDoctorBean(bean)
            Singleton.setCurrentRemoteCtrlDoctor(
              UserCommon.build(
                bean.doctor_real_id,
                bean.face_url,
                bean.hospital_name,
                bean.doctor_name
              )
            )
            ThreadUtils.runOnNewThread {
              val intent = Intent(context, RemoteOldCheckActivity::class.java)
              intent.putExtra("have_sign", true)
              context.startActivity(intent)
            }
          }
        }
      }
      utils.checkPermission(
        this,
        utils.AUDIO_LOCATION_CAMERA_STORAGE
      )
    }

    mReserveAdapter.setOnItemClickListener { adapter, view, position ->
      val bean = mReserveAdapter.data[position] as DirectRemoteBean
      RemoteOldOrderDetailActivity.startActivity(context, bean.order_id)
    }

    findViewById<ImageView>(R.id.mLeftImg).setOnClickListener {
      onBackPressed()
    }

    findViewById<ImageView>(R.id.mMoreImg).setOnClickListener {
      showPopupMenu(it)
    }

    findViewById<ImageView>(R.id.mIntroduce).setOnClickListener {
      val dialog = RemotectrlOldGuideDialog()
      dialog.show(supportFragmentManager)
    }

    // With Bluetooth permission granted, the video bind flow starts with arguments 1 and false;
    // otherwise BindOldControllerActivity0 opens.
    findViewById<RelativeLayout>(R.id.mToBindRv).setOnClickListener {
      if (checkBluetoothPermisson(this)) {
        BindOldControllerVideoActivity.start(context, 1, false)
      } else {
        ComponentUtils.openActivity(context, BindOldControllerActivity0::class.java)
      }
    }

    // Detection needs location permission; if it is denied, the listener does nothing and the
    // screen stays as it is.
    findViewById<TextView>(R.id.mCheckIpg).setOnClickListener {
      val utils = PermissionUtils()
      utils.setListener {
        if (it) {
          ComponentUtils.openActivity(context, DetectionMainActivity::class.java)
        }
      }
      utils.checkPermission(
        this,
        utils.LOCATION
      )
    }

    findViewById<TextView>(R.id.mRemoteForm).setOnClickListener {
      ComponentUtils.openActivity(context, RemotectrlOldRecordListActivity::class.java)
    }

    findViewById<TextView>(R.id.mStartTv).setOnClickListener {
      // Starting requires a bound controller and passes 2 as the popup's last argument, while
      // mToReserveRl passes 1 and needs no binding; mStatusBg stays visible while the popup is up.
      if (BluetoothUtils.getControllerMac() != null) {
        mRemotePop = RemoteOldListPopupWindow(context as Activity, userId, patient.user_real_id, 2)
        mRemotePop.showAtLocation(
          mContentView, Gravity.BOTTOM, 0, 0
        )
        findViewById<View>(R.id.mStatusBg).visibility = View.VISIBLE
        // Dismissing this popup stops its job (the popup's own dismiss does so too, also for the
        // one opened from mToReserveRl).
        mRemotePop.setOnDismissListener {
          findViewById<View>(R.id.mStatusBg).visibility = View.GONE
          mRemotePop.stopJop()
        }
      } else {
        showRemoteDialog()
      }
    }

    findViewById<ConstraintLayout>(R.id.mRemoteFormCl).setOnClickListener {
      ComponentUtils.openActivity(context, RemotectrlOldRecordListActivity::class.java)
    }

    findViewById<TextView>(R.id.mToReserveRl).setOnClickListener {
      // Opened without a binding check; this dismiss listener only hides mStatusBg.
      mRemotePop = RemoteOldListPopupWindow(context as Activity, userId, patient.user_real_id, 1)
      mRemotePop.showAtLocation(
        mContentView, Gravity.BOTTOM, 0, 0
      )
      findViewById<View>(R.id.mStatusBg).visibility = View.VISIBLE
      mRemotePop.setOnDismissListener {
        findViewById<View>(R.id.mStatusBg).visibility = View.GONE
      }
    }
    // Pull-to-refresh reruns the whole request chain, and getReserveList's onComplete ends the
    // refresh; load-more is turned off.
    findViewById<SmartRefreshLayout>(R.id.mRefreshCl).setOnRefreshListener {
      initData()
    }
    findViewById<SmartRefreshLayout>(R.id.mRefreshCl).setEnableLoadMore(false)
  }

  fun showRemoteDialog() {
    AlertDialog.showDialog(context, "请先去绑定体外设备，绑定后方可进行程控。")
      .setOkLabel("知道了").showCancelButton(false)
  }

  /**
   * Runs on every return to the screen, so a binding made in another screen shows on coming back.
   * A popup that is still showing resumes through startRecycle, which pairs with panseJop in
   * onPause.
   */
  override fun onResume() {
    super.onResume()
    // Clears any stored doctor id and resets mSensorData before reloading.
    SpTools.remove("KEY_DOCTOR_REAL_ID")
    mSensorData = true
    initData()
    if (::mRemotePop.isInitialized && mRemotePop.isShowing) {
      mRemotePop.startRecycle()
    }

  }

  override fun onPause() {
    super.onPause()
    if (::mRemotePop.isInitialized) {
      mRemotePop.panseJop()
    }
  }

  /**
   * stopJop runs only if a popup was ever created in this instance.
   */
  override fun onDestroy() {
    super.onDestroy()
    if (::mRemotePop.isInitialized) {
      mRemotePop.stopJop()
    }
  }

  /**
   * A new intent to the existing instance reloads both lists instead of building the screen again.
   */
  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    initData()
  }

  /**
   * 计算状态栏背景view的长度，使其完全覆盖状态栏
   */
  fun showStatusBg() {
    // Sizes mStatusBg to the status bar height from ScreenUtil at full width; the params object is
    // set back so the view picks up the new size.
    val bgLp = findViewById<View>(R.id.mStatusBg).layoutParams
    bgLp.height = ScreenUtil.getStatusBarHeight(context)
    bgLp.width = ViewGroup.LayoutParams.MATCH_PARENT
    findViewById<View>(R.id.mStatusBg).layoutParams = bgLp
  }

  /**
   * First request in the chain: the appointment list fills mReserveAdapter and swaps mReserveRv
   * for mNothingRv when the result is null or empty. onComplete then starts getReserveList, so the
   * two requests never overlap.
   */
  fun initData() {

    Ant.fly(context,
      apiService.getAppointmentList(mapOf("patient_id" to userId)),
      object : Callback<List<DirectRemoteBean>>() {
        override fun onSuccess(data: List<DirectRemoteBean>?) {
          if (data.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.mReserveRv).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.mNothingRv).visibility = View.VISIBLE
          } else {
            findViewById<RecyclerView>(R.id.mReserveRv).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.mNothingRv).visibility = View.GONE
          }
          // data may be null here; the visibility above has already been chosen for that case.
          mReserveAdapter.setList(data)
        }

        override fun onComplete() {
          getReserveList()
        }

        override fun onNetError(): Boolean {
          return true
        }
      }
    )

  }

  /**
   * Second request: the sign-in list fills mWaitRemoteAdapter and hides the mWaitRemoteCl section
   * when the result is null or empty.
   */
  fun getReserveList() {
    Ant.fly(context,
      pinsDevApiService.getSignInList(mapOf("patient_id" to userId)),
      object : Callback<List<DirectRemoteBean>>() {
        override fun onSuccess(data: List<DirectRemoteBean>?) {
          if (data.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.mWaitRemoteCl).visibility = View.GONE
          } else {
            findViewById<ConstraintLayout>(R.id.mWaitRemoteCl).visibility = View.VISIBLE
          }
          mWaitRemoteAdapter.setList(data)

        }

        // switchBind reads both adapters, so it runs here after both requests have finished; the
        // refresh indicator stops afterwards.
        override fun onComplete() {
          switchBind()
          findViewById<SmartRefreshLayout>(R.id.mRefreshCl).finishRefresh()
        }

        override fun onError(throwable: Throwable?): Boolean {
          return super.onError(throwable)
        }

        override fun onNetError(): Boolean {
          return true
        }
      }
    )

  }

  private fun showGudie() {
    // The guide flag is stored per user because userId is appended to the key; mIntroduce can open
    // the same dialog at any time.
    if (SpTools.getBoolean("KEY_APPOINTMENT_GUIDE_READ" + userId, false)) {
      return
    }
    val dialog = RemotectrlOldGuideDialog()
    dialog.show(supportFragmentManager)
  }

  private fun switchBind() {
    // Unbound means a null or empty MAC. This branch hides the controller details, shows the bind
    // prompt and gives mStartTv its inactive style; the reservation label depends on whether
    // mReserveAdapter has data.
    if (BluetoothUtils.getControllerMac().isNullOrEmpty()) {
      //没有有效绑定
      findViewById<ConstraintLayout>(R.id.mHaveBindCl).visibility = View.GONE
      findViewById<RelativeLayout>(R.id.mNoBindRv).visibility = View.VISIBLE
      findViewById<RelativeLayout>(R.id.mControllerTextRv).visibility = View.GONE
      findViewById<TextView>(R.id.mToBindTv).text = "去绑定"
      findViewById<TextView>(R.id.mBindText1).text = "体外设备未绑定"
      findViewById<RelativeLayout>(R.id.mControllerRl).visibility = View.GONE
      if (mReserveAdapter.data.isNotEmpty()) {
        findViewById<TextView>(R.id.mToReserveRl).text = "再次预约"
      } else {
        findViewById<TextView>(R.id.mToReserveRl).text = "去预约"
      }
      findViewById<TextView>(R.id.mToReserveRl).setTextColor(Color.parseColor("#3072F6"))
      findViewById<TextView>(R.id.mStartTv).setBackgroundResource(R.drawable.corner_8_c4c7cc)
      findViewById<TextView>(R.id.mToReserveRl).setBackgroundResource(R.drawable.corner_8_e0eafe)
      findViewById<TextView>(R.id.mStartTv).setTextColor(Color.parseColor("#FFFFFF"))

    } else {
      //有绑定体外设备
      findViewById<ConstraintLayout>(R.id.mHaveBindCl).visibility = View.VISIBLE
      findViewById<RelativeLayout>(R.id.mNoBindRv).visibility = View.GONE
      findViewById<RelativeLayout>(R.id.mControllerTextRv).visibility = View.VISIBLE
      findViewById<TextView>(R.id.mToBindTv).text = "重新绑定"
      findViewById<TextView>(R.id.mBindText1).text = "体外设备已绑定"
      findViewById<RelativeLayout>(R.id.mControllerRl).visibility = View.VISIBLE
      findViewById<TextView>(R.id.mControllerTv).text =
        (SpTools.getString("KEY_PROGRAMER_NAME") ?: "")
      // The substrings are checked in order and the first match picks the image. For example, the
      // name "X811" fails the first three checks and gets pic_r811_bg; a null name becomes "" and
      // gets the unknown image.
      if ((SpTools.getString("KEY_PROGRAMER_NAME") ?: "").contains("701")
        || (SpTools.getString("KEY_PROGRAMER_NAME") ?: "").contains("732")
      ) {
        findViewById<ImageView>(R.id.mControllerImg).setImageResource(R.drawable.pic_c701_bg)
      } else if ((SpTools.getString("KEY_PROGRAMER_NAME") ?: "").contains("721")) {
        findViewById<ImageView>(R.id.mControllerImg).setImageResource(R.drawable.pic_c721_bg)
      } else if ((SpTools.getString("KEY_PROGRAMER_NAME")
          ?: "").contains("802") || (SpTools.getString("KEY_PROGRAMER_NAME")
          ?: "").contains("821")
        || (SpTools.getString("KEY_PROGRAMER_NAME")
          ?: "").contains("702") || (SpTools.getString("KEY_PROGRAMER_NAME")
          ?: "").contains("733")
      ) {
        findViewById<ImageView>(R.id.mControllerImg).setImageResource(R.drawable.pic_r802_bg)
      } else if ((SpTools.getString("KEY_PROGRAMER_NAME") ?: "").contains("811")) {
        findViewById<ImageView>(R.id.mControllerImg).setImageResource(R.drawable.pic_r811_bg)
      } else {
        findViewById<ImageView>(R.id.mControllerImg).setImageResource(R.drawable.img_controller_unkown)
      }
      // Shows the same MAC that decides which branch runs.
      findViewById<TextView>(R.id.mBlueAddress).text = BluetoothUtils.getControllerMac()

      // With no waiting items, mStartTv gets the filled drawable; with waiting items it gets the
      // same light drawable that mToReserveRl uses when reservations exist.
      if (mWaitRemoteAdapter.data.isEmpty()) {
        findViewById<TextView>(R.id.mStartTv).setBackgroundResource(R.drawable.corner_10_3072f6)
        findViewById<TextView>(R.id.mStartTv)
          .setTextColor(Color.parseColor("#FFFFFF"))
      } else {
        findViewById<TextView>(R.id.mStartTv).setBackgroundResource(R.drawable.corner_8_e0eafe)
        findViewById<TextView>(R.id.mStartTv)
          .setTextColor(Color.parseColor("#3072F6"))
      }
      // Existing reservations give the light style and the repeat label; an empty list gives the
      // filled style and the first-time label.
      if (mReserveAdapter.data.isNotEmpty()) {
        findViewById<TextView>(R.id.mToReserveRl).text = "再次预约"
        findViewById<TextView>(R.id.mToReserveRl)
          .setTextColor(Color.parseColor("#3072F6"))
        findViewById<TextView>(R.id.mToReserveRl).setBackgroundResource(R.drawable.corner_8_e0eafe)

      } else {
        findViewById<TextView>(R.id.mToReserveRl)
          .setTextColor(Color.parseColor("#FFFFFF"))
        findViewById<TextView>(R.id.mToReserveRl).setBackgroundResource(R.drawable.corner_8_3072f6)
        findViewById<TextView>(R.id.mToReserveRl).text = "去预约"
      }
    }
  }

  private fun showPopupMenu(view: View) {
    // Builds a menu with one entry, anchored at the tapped view; the entry opens OrderListActivity
    // with the extra ONLYREMOTE set to 1.
    val popupWindow = CommonPopupWindow(context as Activity)
    val menuList = ArrayList<MenuItem>()
    menuList.add(
      MenuItem("全部订单信息") {
        ComponentUtils.openActivity(context, OrderListActivity::class.java, "ONLYREMOTE", 1)
      })
    popupWindow.addMenuList(menuList)
      .showPopupWindow(view)
  }
}

/*
 * Builds the home screen from HomeViewModel live data, redrawing the quick-action label and the
 * tab bar whenever their values change. Tapping the tab whose id equals MENU_TAB_BAR_ITEM_ID opens
 * the menu sheet, and any other tab runs its own action. After wiring the observers it asks the
 * view model to refresh the menu and fetch the forecast. It then requests the permissions still
 * needed and shows a toast when the version check reports an update.
 */
package com.tordeno.android.golfer.home

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.tordeno.android.golfer.R
import com.tordeno.android.golfer.menu.menubottomsheet.MenuBottomSheetDialogFragment
import com.tordeno.android.util.Common

class HomeActivity: FragmentActivity() {
    lateinit var viewModel: HomeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        viewModel = ViewModelProvider(this)[HomeViewModel::class.java]
        val quickAction = findViewById<TextView>(R.id.quick_action)
        viewModel.quickActionMLD.observe(this) {
            quickAction.text = it.text
            quickAction.setCompoundDrawablesWithIntrinsicBounds(Common.getImageResource(this, it.iconResourceName), 0, 0, 0)
        }
        val tabBar = findViewById<LinearLayout>(R.id.tab_bar)
        viewModel.tabBarMenuItemsMLD.observe(this) { items ->
            tabBar.removeAllViews()
            for (item in items) {
                val tab = TextView(this)
                tab.text = item.title
                tab.setCompoundDrawablesWithIntrinsicBounds(0, item.iconResourceId, 0, 0)
                tab.setOnClickListener {
                    // While menuMLD has no value, tapping the menu tab does nothing.
                    if (item.itemId == HomeViewModel.MENU_TAB_BAR_ITEM_ID) viewModel.menuMLD.value?.let {
                        MenuBottomSheetDialogFragment.newInstance(it.title, it.items, viewModel.getMenuConfiguration().badge)
                            .show(supportFragmentManager.beginTransaction(), "menu")
                    } else item.action?.run()
                }
                // A zero width with weight 1 splits the bar evenly among the tabs, and -2 is
                // WRAP_CONTENT for the height.
                tabBar.addView(tab, LinearLayout.LayoutParams(0, -2, 1f))
            }
        }
        viewModel.refreshMenu(this)
        // The forecast is skipped when the config has no home object.
        viewModel.getHomeConfiguration()?.let { viewModel.fetchWeatherForecast(this, it.latitude, it.longitude, it.unit) }

        var permissions = arrayOf<String>()
        if (viewModel.needsPermission()) permissions += viewModel.basePermissions
        if (viewModel.needsBluetoothPermission()) permissions += viewModel.bluetoothPermissions
        // Both groups are asked for in one request with request code 1, and no request is made
        // when neither check reports a need.
        if (permissions.isNotEmpty()) requestPermissions(permissions, 1)

        viewModel.checkAppVersion().observe(this) {
            if (it.data?.updateNeeded == true) Toast.makeText(this, R.string.update_needed, Toast.LENGTH_LONG).show()
        }
    }
}

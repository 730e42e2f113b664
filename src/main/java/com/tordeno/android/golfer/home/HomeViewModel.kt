/*
 * Keeps the home screen's state in LiveData: its configuration, home button actions, tab bar
 * configuration and items, one quick action, and the main menu. refreshMenu first loads the menu
 * configuration and menu, then updateConfigs assigns the tab bar configuration before building the
 * tab items, because item building reads that configuration and the menu configuration's badge.
 * Weather and notification updates both write the same quick action LiveData, so the screen shows
 * whichever wrote last. The class also checks runtime permissions, creates preferences and the
 * weather service on first use, and forwards a version check to the repository.
 */
package com.tordeno.android.golfer.home

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.tordeno.android.application.ApplicationPS
import com.tordeno.android.golfer.R
import com.tordeno.android.golfer.entities.ExecutableAction
import com.tordeno.android.golfer.entities.enums.BadgeNotifierType
import com.tordeno.android.golfer.home.models.HomeConfiguration
import com.tordeno.android.golfer.home.models.HomeQuickAction
import com.tordeno.android.golfer.menu.mainmenu.Menu
import com.tordeno.android.golfer.menu.mainmenu.MenuConfiguration
import com.tordeno.android.golfer.menu.menubottomsheet.MenuBottomSheetDialogFragment
import com.tordeno.android.golfer.tabbar.TabBarConfiguration
import com.tordeno.android.golfer.tabbar.TabBarMenuItem
import com.tordeno.android.golfer.versionupdate.VersionUpdateResponse
import com.tordeno.android.golfer.weather.Weather
import com.tordeno.android.golfer.weather.WeatherService
import com.tordeno.android.golfer.weather.WeatherUtils
import com.tordeno.android.util.Common
import com.tordeno.android.util.LauncherFactory
import com.tordeno.android.util.Resource
import com.tordeno.android.util.SecurePreferences
import com.tordeno.android.util.StringUtil

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class HomeViewModel(application: Application): AndroidViewModel(application) {
    /**
     * Holds the last forecast passed to updateWeather and stays null until a fetch delivers data.
     */
    var weather: Weather? = null
    private var menu: Menu? = null
    private var menuConfiguration: MenuConfiguration? = null
    private var weatherService: WeatherService? = null
    private var preferences: SecurePreferences? = null
    /**
     * needsPermission returns true as soon as any one of these is not granted.
     */
    var basePermissions: Array<String> = arrayOf( Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS )
    /**
     * These permissions exist only from API level 31 (S), so needsBluetoothPermission checks them
     * only on that level and above.
     */
    val bluetoothPermissions: Array<String> = arrayOf( Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE )
    var homeConfigurationMLD = MutableLiveData<HomeConfiguration>()
    var homeButtonsExecutableActionsMLD = MutableLiveData<ArrayList<ExecutableAction>>()
    var tabBarConfigurationMLD = MutableLiveData<TabBarConfiguration>()
    var tabBarMenuItemsMLD = MutableLiveData<ArrayList<TabBarMenuItem>>()
    var quickActionMLD = MutableLiveData<HomeQuickAction>()
    var menuMLD = MutableLiveData<Menu>()

    /**
     * Created eagerly; getRepository makes a new one only if this has been set to null.
     */
    private var repository: HomeRepository? = HomeRepository()

    companion object {
        // Fixed ids for the home and menu tabs. Action tabs take their list index instead, which
        // runs from 1 to 4, so those ids cannot collide with these.
        const val HOME_TAB_BAR_ITEM_ID = 101
        const val MENU_TAB_BAR_ITEM_ID = 102
    }

    /**
     * Reads the LiveData value directly, so this is null until updateConfigs has run.
     */
    private fun getTabBarConfiguration(): TabBarConfiguration? {
        return tabBarConfigurationMLD.value
    }

    /**
     * Built on the first call and reused on every later call.
     */
    fun getPreferences(): SecurePreferences? {
        if (preferences == null) {
            preferences = SecurePreferences( ApplicationPS.getInstance(), "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true )
        }

        return preferences
    }

    fun getHomeConfiguration(): HomeConfiguration? {
        return homeConfigurationMLD.value
    }

    fun getTabBarMenuItems(): ArrayList<TabBarMenuItem>? {
        // An empty list is reported as null, the same as an unset value.
        if(tabBarMenuItemsMLD.value != null && tabBarMenuItemsMLD.value!!.size > 0) {
            return tabBarMenuItemsMLD.value
        }
        return null
    }

    private fun getRepository(): HomeRepository {
        if (repository == null) {
            repository = HomeRepository()
        }
        return repository!!
    }

     /**
      * Builds the tabs in order: home, then up to maxSize permissioned action tabs, then menu
      * unless it is hidden. With no tab bar configuration it returns an empty list, so
      * tabBarConfigurationMLD must be set first.
      */
     private fun createTabBarMenuItems(homeActivity: HomeActivity): ArrayList<TabBarMenuItem> {
         val tabBarMenuItems = ArrayList<TabBarMenuItem>()

         if (getTabBarConfiguration() != null) {
             tabBarMenuItems.add(
                 TabBarMenuItem.TabBarMenuItemBuilder()
                     .setGroupId(0)
                     .setItemId(HOME_TAB_BAR_ITEM_ID)
                     .setOrder(0)
                     .setTitle("Home")
                     .setIconResourceId(Common.getImageResource(
                         homeActivity,
                         getTabBarConfiguration()!!.homeIcon
                     ))
                     .createTabBarMenuItem()
             )

             val tabBarDetails = ApplicationPS.sharedInstance.tabBarDetails
             // Hiding the menu tab frees its slot for one more action, so the bar has at most five
             // tabs: home, three actions and menu, or home and four actions.
             // With two detail entries and the menu tab shown, maxSize is min(2, 3) = 2.
             val maxSize = Math.min(tabBarDetails.size, if (getTabBarConfiguration()!!.hideMenuTab) 4 else 3)
             // Grows only when a detail yields an action, so skipped or action-less details do not
             // use up a slot.
             var count = 0

             // return@forEach skips only the current detail. Once count reaches maxSize, the
             // remaining details are still visited but none of them is built.
             tabBarDetails.forEach { detail ->
                 if (!detail.isPermissioned || count == maxSize) return@forEach

                 var action: Runnable? = null
                 val badgeNotifiers: MutableSet<BadgeNotifierType> = HashSet()

                 // A valid action string gives a direct launcher. Otherwise, a detail with
                 // sub-details opens a sheet. A detail with neither keeps a null action and is
                 // left off the bar.
                 if (StringUtil.isStringValid(detail.action)) {
                     action = LauncherFactory.CreateLauncher(
                         homeActivity,
                         null,
                         false,
                         detail.title,
                         detail.subtitle,
                         detail.action,
                         detail.args?.let {
                             // An empty args list is passed as null rather than as an empty array.
                             if (it.size > 0) it.toTypedArray() else null
                         },
                         true
                     )

                     // The badge type comes from the action string, so the tab gets a badge only
                     // when the action maps to a supported type.
                     if (BadgeNotifierType.valueFromString(detail.action) != BadgeNotifierType.NOT_SUPPORTED) {
                         badgeNotifiers.add(BadgeNotifierType.valueFromString(detail.action))
                     }
                 } else if (detail.subDetails != null && detail.subDetails.size > 0) {
                     // Runs on tap and reads menuConfiguration at that moment, so the sheet uses
                     // the badge from the latest refreshMenu.
                     action = Runnable  {
                         // Show the sub-actions in a bottom sheet
                         val menuBottomSheetDialog = MenuBottomSheetDialogFragment.newInstance(detail.title, detail.subDetails, menuConfiguration?.badge)
                         menuBottomSheetDialog.show(homeActivity.supportFragmentManager.beginTransaction(), "fast_action")
                     }

                     // The tab collects the badge types of all its sub-actions. The HashSet keeps
                     // each type once, so two sub-actions with the same type add a single entry.
                     for (subDetail in detail.subDetails) {
                         if (BadgeNotifierType.valueFromString(subDetail.action) !=
                             BadgeNotifierType.NOT_SUPPORTED
                         ) {
                             badgeNotifiers.add(
                                 BadgeNotifierType.valueFromString(subDetail.action)
                             )
                         }
                     }
                 }

                 // The item id is the list size at this point. Home sits at index 0, so the first
                 // action gets id 1 and the second gets id 2.
                 if (action != null) {
                     val menuItemBuilder: TabBarMenuItem.TabBarMenuItemBuilder =
                         TabBarMenuItem.TabBarMenuItemBuilder()
                             .setItemId(tabBarMenuItems.size)
                             .setGroupId(0)
                             .setOrder(0)
                             .setTitle(detail.title)
                             .setAction(action)
                             .setBadgeNotifiers(badgeNotifiers)
                     if (StringUtil.isStringValid(detail.iconName)) {
                         val resourceId =
                             Common.getImageResource(homeActivity, detail.iconName)
                         // If the lookup gives no positive id, the icon is left unset rather than
                         // set to an invalid resource.
                         if (resourceId > 0) {
                             menuItemBuilder.setIconResourceId(resourceId)
                         }
                     }
                     tabBarMenuItems.add(menuItemBuilder.createTabBarMenuItem())
                     count++
                 }
             }


             // The menu tab is added last, after every action tab.
             if (!getTabBarConfiguration()!!.hideMenuTab)
                 tabBarMenuItems.add(
                     TabBarMenuItem.TabBarMenuItemBuilder()
                         .setGroupId(0)
                         .setItemId(MENU_TAB_BAR_ITEM_ID)
                         .setOrder(0)
                         .setTitle("Menu")
                         .setIconResourceId(R.drawable.ic_menu)
                         .createTabBarMenuItem()
                 )
         }

         return tabBarMenuItems
     }

    /**
     * The order matters: the tab bar configuration must be assigned before createTabBarMenuItems
     * reads it. Setting LiveData values this way must happen on the main thread.
     */
    private fun updateConfigs(homeActivity: HomeActivity) {
        homeConfigurationMLD.value = HomeConfiguration.tryFromConfig()
        homeButtonsExecutableActionsMLD.value = ApplicationPS.getInstance().homeDetails
        tabBarConfigurationMLD.value = TabBarConfiguration.tryFromConfig()
        tabBarMenuItemsMLD.value = createTabBarMenuItems(homeActivity)
    }

    internal fun updateWeather(context: Context, weather: Weather) {
        this.weather = weather
        var action = HomeQuickAction()
        // If currently is missing, a null temperature and a null icon name are passed through.
        action.text = WeatherUtils.getTemperatureString(context, weather.currently?.temperature)
        action.iconResourceName = weather.currently?.icon
        quickActionMLD.value = action
    }

     /**
      * Returns true at the first ungranted permission and false only when all of them are granted.
      */
     fun needsPermission(): Boolean {
         for (aPermission in basePermissions) {
             if (ApplicationPS.getInstance().checkSelfPermission(aPermission) != PackageManager.PERMISSION_GRANTED) {
                 return true
             }
         }
         return false
     }

    fun needsBluetoothPermission(): Boolean {
        // Below API level 31 this always returns false.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            for (aPermission in bluetoothPermissions) {
                if (ApplicationPS.getInstance().checkSelfPermission(aPermission) != PackageManager.PERMISSION_GRANTED) {
                    return true
                }
            }
        }
        return false
    }

     fun refreshMenu(homeActivity: HomeActivity) {
         // The menu configuration is loaded before updateConfigs, so the sub-action sheets built
         // there pick up this refresh's badge.
         menuConfiguration = MenuConfiguration.tryFromConfig()
         menu = Menu.tryFromConfig()
         menuMLD.setValue(menu)

         updateConfigs(homeActivity)
     }

    /**
     * Loads on first use. The !! throws if tryFromConfig returns null.
     */
    fun getMenuConfiguration(): MenuConfiguration {
        if(menuConfiguration == null) {
            menuConfiguration = MenuConfiguration.tryFromConfig()
        }
        return menuConfiguration!!
    }

    fun updateNotification(notificationCount: Int) {
        var action = HomeQuickAction()
        action.iconResourceName = "notifications"
        // For example, 150 gives "99+", 0 gives null text (icon only), and 7 gives "7". A negative
        // count is shown as its number.
        action.text = if(notificationCount > 99) "99+" else if (notificationCount == 0) null else notificationCount.toString()
        quickActionMLD.value = action
    }

    /**
     * The service is created once and reused. The flow runs in viewModelScope, so it is cancelled
     * when the view model is cleared. Upstream errors are printed and dropped, and results with
     * null data are ignored, so in both cases the previous weather stays.
     */
    fun fetchWeatherForecast(context: Context, latitude: String, longitude: String, unit: String) {
        if (weatherService == null) {
            weatherService = WeatherService()
        }

        viewModelScope.launch{
        weatherService!!.getForecast(latitude, longitude, WeatherUtils.finalizeUnits(unit))
            .catch { exception ->
                exception.printStackTrace()
            }
            .collect { result ->
                result.data?.let { updateWeather(context, it) }
            }
            }
    }

    /**
     * Sends the installed version, trimmed at its first space (for example "2.3.1 (45)" becomes
     * "2.3.1"), to the repository and returns its LiveData.
     */
    fun checkAppVersion(): LiveData<Resource<VersionUpdateResponse>> {
        // This fallback is used if the package lookup throws.
        var version = "0.0.0"
        try {
            version = ApplicationPS.getInstance().packageManager.getPackageInfo(ApplicationPS.getInstance().packageName, 0).versionName
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
        }

        // Get the app version minus build.
        version = Regex(" ").split(version).dropLastWhile { it.isEmpty() }.toTypedArray()[0]

        // The client id comes from the application context and is sent with the trimmed version.
        var clientId = Common.getClientID(ApplicationPS.getInstance())
        return getRepository().checkAppVersion(clientId, version)
    }

}

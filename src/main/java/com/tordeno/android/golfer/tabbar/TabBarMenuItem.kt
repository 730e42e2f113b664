/*
 * Describes one tab with its ids, order, title, icon resource, click action and the badge kinds it
 * shows. The nested builder fills a single instance through chained setters, each returning the
 * builder. createTabBarMenuItem returns that same instance, not a copy, so later setter calls
 * still change it.
 */
package com.tordeno.android.golfer.tabbar

import com.tordeno.android.golfer.entities.enums.BadgeNotifierType

class TabBarMenuItem {
    var groupId = 0
    var itemId = 0
    var order = 0
    var title: String? = null
    var iconResourceId = 0
    var action: Runnable? = null
    var badgeNotifiers: Set<BadgeNotifierType> = emptySet()

    class TabBarMenuItemBuilder {
        private val item = TabBarMenuItem()

        fun setGroupId(groupId: Int) = apply { item.groupId = groupId }
        fun setItemId(itemId: Int) = apply { item.itemId = itemId }
        fun setOrder(order: Int) = apply { item.order = order }
        fun setTitle(title: String?) = apply { item.title = title }
        fun setIconResourceId(iconResourceId: Int) = apply { item.iconResourceId = iconResourceId }
        fun setAction(action: Runnable?) = apply { item.action = action }
        fun setBadgeNotifiers(badgeNotifiers: Set<BadgeNotifierType>) = apply { item.badgeNotifiers = badgeNotifiers }
        fun createTabBarMenuItem() = item
    }
}

// Stand-in for the card SDK's widget-code helpers (com.oplus.cardwidget.util): a widget code is
// "cardType&cardId&hostId"; each function reads one part (0 when it is missing or not a number).
@file:JvmName("CardUtils")

package com.oplus.cardwidget.util

private fun part(widgetCode: String, index: Int): Int =
    widgetCode.split("&").getOrNull(index)?.trim()?.toIntOrNull() ?: 0

fun getCardType(widgetCode: String): Int = part(widgetCode, 0)

fun getCardId(widgetCode: String): Int = part(widgetCode, 1)

fun getHostId(widgetCode: String): Int = part(widgetCode, 2)

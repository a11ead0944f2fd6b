/*
 * Gson type token that keeps the generic List<BuyItem> type for parsing JSON arrays.
 */
package com.code.app.view.main.reward

import com.code.app.view.main.reward.model.BuyItem
import com.google.gson.reflect.TypeToken

class BuyItemListType : TypeToken<List<BuyItem>>()

package com.code.app.view.more

import enums.EnumOrdinals
import instadownload.advanceddownloader.com.R
import v4.BaseMultiItemAdapter

class MoreMenuAdapter : BaseMultiItemAdapter<MoreMenuItem>() {

    /**
     * Only types 0 and 1 have layouts registered below; state must map to one of them.
     */
    override fun getItemType(data: MoreMenuItem): Int {
        return EnumOrdinals.ordinal(data.state)
    }

    init {
        addItemType(
            0,
            R.layout.list_item_more
        )
        addItemType(
            1,
            R.layout.list_item_more_app
        )
    }

}

package com.code.app.view.more

import instadownload.advanceddownloader.com.R
import recycler.BaseMultiItemAdapter

class MoreMenuAdapter : BaseMultiItemAdapter<MoreMenuItem>() {

    /**
     * Only types 0 and 1 have layouts registered below; state must map to one of them: the plain
     * row (state 1, the default) is type 0, the apps row (state 2) type 1.
     */
    override fun getItemType(data: MoreMenuItem): Int {
        return if (data.state == 2) 1 else 0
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

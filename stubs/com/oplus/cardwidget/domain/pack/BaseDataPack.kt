// Stand-in for the card SDK's BaseDataPack (com.oplus.cardwidget): a card's data, written into a DSLCoder when
// the card service asks for it.
package com.oplus.cardwidget.domain.pack

import com.oplus.smartenginehelper.dsl.DSLCoder

abstract class BaseDataPack {
    /** Writes this card's data into [coder]; false means nothing to show. */
    abstract fun onPack(coder: DSLCoder): Boolean
}

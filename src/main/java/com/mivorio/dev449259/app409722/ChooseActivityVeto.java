package com.mivorio.dev449259.app409722;

/**
 * Asked by ActivityChooserModel.chooseActivity before a choice is recorded; true cancels it.
 */
interface ChooseActivityVeto {
    boolean shouldVeto();
}

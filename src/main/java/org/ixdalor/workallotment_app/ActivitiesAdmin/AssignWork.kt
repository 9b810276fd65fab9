package org.ixdalor.workallotment_app.ActivitiesAdmin

import android.widget.ImageView

/**
 * Top-level and private, so it is visible only inside this file.
 */
private var selectStatus : ImageView? = null

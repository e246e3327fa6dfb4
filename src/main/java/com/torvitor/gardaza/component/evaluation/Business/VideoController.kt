package com.torvitor.gardaza.component.evaluation.Business

import android.content.Context
import xyz.doikki.videocontroller.StandardVideoController

/**
 * The player controller of the evaluation's demo videos: DKPlayer's standard controller, with its
 * default components added by addDefaultControlComponent.
 */
class VideoController(context: Context) : StandardVideoController(context)

/*
 * Holds no data. When WebActivity's onEvent handler receives one, it finishes the activity.
 */
package com.torvitor.pinscomponentremoteprogram.webView

class EventInfo() {

}

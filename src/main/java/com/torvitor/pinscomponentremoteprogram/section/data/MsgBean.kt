package com.torvitor.pinscomponentremoteprogram.section.data

/**
 * One line of the session log shown during remote programming: the message and its HH:mm time.
 */
class MsgBean(var msg: String?, var time: String?)

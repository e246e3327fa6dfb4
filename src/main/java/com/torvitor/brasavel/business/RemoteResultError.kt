/*
 * Holds an optional command result and two error indexes, each defaulting to -1.
 */
package com.torvitor.brasavel.business

import com.torvitor.brasavel.bluetooth.CommandResult

data class RemoteResultError(val commandResult:CommandResult?=null,var ins_error_index:Int=-1,var ins_body_error_index:Int=-1)

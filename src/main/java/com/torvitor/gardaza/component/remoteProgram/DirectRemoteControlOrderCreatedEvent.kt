/*
 * Wraps a nullable DirectAppointmentControlOrderBean so it can be passed as one object.
 */
package com.torvitor.gardaza.component.remoteProgram

import com.torvitor.gardaza.component.remoteProgram.business.DirectAppointmentControlOrderBean

class  DirectRemoteControlOrderCreatedEvent(val dircetOrderBean:DirectAppointmentControlOrderBean?)

/*
 * Declares an empty public class with no members, fields or behavior.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

class `ConnectionStateChangeMarker_1`

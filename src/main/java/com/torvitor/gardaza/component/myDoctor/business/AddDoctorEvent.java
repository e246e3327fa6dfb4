/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package com.torvitor.gardaza.component.myDoctor.business;

public class AddDoctorEvent {

}

/*
 * Declares an empty class with no members or behaviour.
 */
package com.torvitor.gardaza.component.person.patientCard

class PatientCardData

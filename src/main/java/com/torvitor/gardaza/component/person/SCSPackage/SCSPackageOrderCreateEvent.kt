/*
 * Carries a single flag that tells whether a package order was created.
 */
package com.torvitor.gardaza.component.person.SCSPackage

class SCSPackageOrderCreateEvent(
    val createSuccess: Boolean
)

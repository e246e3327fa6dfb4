/*
 * Holds mutable constants for a media-type key and its codes.
 */
package com.torvitor.gardaza.component.person.picture.business

class MediaTypeCode {
    companion object{
        var TYPE = "type"
        var PICTURE = 101
        var VIDEO = 102
    }
}

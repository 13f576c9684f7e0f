/*
 * Pairs an area title with a mutable list of its cinemas.
 */
package vn.talritix.veltania.model

data class Area(var title: String, var listCinema: MutableList<Cinema>)

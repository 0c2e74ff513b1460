// Stand-in for the image slider library's indicator animation types (see SliderView.kt).
package com.smarteist.autoimageslider.IndicatorView.animation.type

/**
 * The library has more types; only WORM here.
 */
enum class IndicatorAnimationType { WORM }

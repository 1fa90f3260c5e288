// Stand-in for the auto image slider's indicator animation types (com.smarteist.autoimageslider).
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType { WORM }

// Stand-in for the auto image slider's page transformations (com.smarteist.autoimageslider).
package com.smarteist.autoimageslider;

public enum SliderAnimations { SIMPLETRANSFORMATION }

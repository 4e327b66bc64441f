/* Stand-in for the photo-filter library's native part (the filters run in Java): lets System.loadLibrary("NativeImageProcessor") succeed. */ void native_image_processor_stand_in(void) {}

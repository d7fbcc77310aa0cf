package com.zenvevo.meat.android;

/*synthetic*/ class MovieView$1 {}

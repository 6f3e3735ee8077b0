/*
 * An Application subclass that adds no behaviour of its own.
 */
package com.prilanix.photo.movie.maker.multipleimage;

import android.app.Application;

public class Action extends Application {
}

// Stand-in for support-annotations' Nullable: the annotation alone.
package android.support.annotation;

public @interface Nullable {
}

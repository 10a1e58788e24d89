/*
 * Defines a fixed set of three lowercase-named media categories.
 */
package app.media.types;

public enum MediaCategory {
    pictures,
    downloads,
    movies;
}

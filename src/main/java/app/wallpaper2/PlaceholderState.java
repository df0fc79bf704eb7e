/*
 * Loading placeholder phases; probing runs only during PLACEHOLDER.
 */
package app.wallpaper2;

public enum PlaceholderState {

    PLACEHOLDER,

    REVEALING,

    REVEALED
}

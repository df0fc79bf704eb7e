/*
 * Lists the ten gallery scenes; their ordinals pick asset grid cells and subject slots.
 */
package app.scene;

/**
 * The ten animated gallery scenes.
 */
public enum SceneType {
    GOOSE_CLOUD,
    PIXEL_ADVENTURE,
    KITTEN_YARN,
    SHIBA_SURF,
    CAPYBARA_SPA,
    SAKURA_TRAIN,
    SKY_WHALE,
    RAINY_ROOFTOP,
    COASTAL_TRAIN,
    FLOATING_ISLANDS
}

package callback;

/** The translation menu: delete the translation, or show/hide it. */
public interface TranslationMenuCallback {
    void onDeleteTranslation();

    void onToggleTranslation();
}

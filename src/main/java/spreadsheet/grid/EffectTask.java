package spreadsheet.grid;

/**
 * One styled run of a RichTextSource.
 */
public class EffectTask {
}

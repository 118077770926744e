/*
 * Shared constants for rendering and text layout: the bitmap format, the built-in holiday records,
 * and character sets used for trimming, colour splitting and kana spacing.
 */
package com.fk189.fkplayer.constant;

import android.graphics.Bitmap;

public class AppConst {
    /** Pixel format of every frame bitmap. */
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /** Built-in lunar holidays: records "type;month;day;name" joined by ",". */
    public static final String DEFAULT_HOLIDAY_CONTENT = "1;1;1;春节,1;8;15;中秋节";

    /** Characters that are trimmed only horizontally. */
    public static final String FILTER_CHARS = " .,:;'\"-_|!`";

    /** Separators that do not change the text colour. */
    public static final String SPLIT_CHARS = " ,.;:!?，。；：！？、";

    /** Japanese kana that get a quarter more spacing in the ja locale. */
    public static final String JAPAN_TEXT = "ぁあぃいぅうぇえぉおかがきぎくぐけげこごさざしじすずせぜそぞただちぢっつづてでとどなにぬねのはばぱひびぴふぶぷへべぺほぼぽまみむめもゃやゅゆょよらりるれろゎわゐゑをんァアィイゥウェエォオカガキギクグケゲコゴサザシジスズセゼソゾタダチヂッツヅテデトドナニヌネノハバパヒビピフブプヘベペホボポマミムメモャヤュユョヨラリルレロヮワヰヱヲンヴヵヶー";
}

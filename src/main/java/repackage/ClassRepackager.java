/*
 * Rewrites package names inside text following a specification such as "com.foo:net.bar;com:org",
 * matching both the dotted form (com.foo) and the slash form (com/foo). The constructor parses and
 * sorts the pairs, then buildPatterns makes one matcher and one replacement per pair for each
 * separator. apply runs all matchers, in that order, over a StringBuffer. The matchers are kept
 * between calls and reset to each new input.
 */
package repackage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renames package names in strings according to a repackage specification.
 */
public class ClassRepackager {

    /**
     * Holds one list of name segments per pair, in sorted order; the same index in targetPackages
     * holds the matching target.
     */
    private List          sourcePackages = new ArrayList();
    private List          targetPackages = new ArrayList();

    /**
     * Indexes 0 to n-1 hold the '.' matchers and n to 2n-1 the '/' matchers, n being the pair
     * count; replacements uses the same indexes.
     */
    private Matcher[]     matchers;
    private String[]      replacements;


    /**
     * Creates a new instance based on the given repackage specification
     * (a semicolon-separated list of colon-separated pairs of source and
     * target packages).
     */
    public ClassRepackager(String repackageSpecification) {
        // Parse the repackage specification.
        List descriptors = split(repackageSpecification, ';');

        // Sort the class mapping according to their source package lengths.
        boolean swapped;
        do {
            swapped = false;

            // Swap entries that are out of order, until all entries are in order.
            for (int index = 1; index < descriptors.size(); index++) {
                String descriptorA = (String)descriptors.get(index - 1);
                String descriptorB = (String)descriptors.get(index    );

                // A bubble sort on the colon position, which is the source length, puts the
                // longest source first, so a more specific package is rewritten before a shorter
                // prefix of it. For example, "com:org;com.foo:net" becomes "com.foo:net;com:org",
                // so com.foo is not turned into org.foo.
                if (descriptorA.indexOf(':') < descriptorB.indexOf(':')) {
                    descriptors.set(index - 1, descriptorB);
                    descriptors.set(index,     descriptorA);

                    swapped = true;
                }
            }
        } while (swapped);

        // Parse the descriptors.
        for (int index = 0; index < descriptors.size(); index++)
        {
            String descriptor = (String)descriptors.get(index);

            // Split the source and the target packages.
            int semicolonIndex = descriptor.indexOf(':');
            // Each descriptor needs exactly one colon, so "a.b" and "a:b:c" both throw; an empty
            // source or target is not rejected here.
            if (semicolonIndex < 0 ||
                    descriptor.indexOf(':', semicolonIndex+1) >= 0) {
                throw new RuntimeException("Illegal repackage specification: " + descriptor);
            }

            String sourcePackage = descriptor.substring(0, semicolonIndex);
            String targetPackage = descriptor.substring(semicolonIndex+1);

            // Parse a source package and target package.
            sourcePackages.add(split(sourcePackage, '.'));
            targetPackages.add(split(targetPackage, '.'));
        }

        // Create the regular expression patterns matchers and their replacement
        // in the order given. The '.' separator comes first, the '/' separator
        // after.
        int matcherCount = 2 * sourcePackages.size();
        matchers     = new Matcher[matcherCount];
        replacements = new String[matcherCount];

        // Build the patterns for the '.' separator.
        buildPatterns('.', 0);

        // Build the patterns for the '/' separator.
        buildPatterns('/', sourcePackages.size());
    }


    /**
     * Splits the given string at the given separator.
     */
    public static ArrayList split(String string, char separator) {
        // Only a final empty piece is dropped: "a.b." gives [a, b], "a..b" gives [a, "", b], and
        // "" gives an empty list.
        int index = 0;

        ArrayList strings = new ArrayList();
        while (true) {
            index = string.indexOf(separator);
            if (index < 0) {
                if (string.length() > 0) {
                    strings.add(string);
                }
                break;
            }

            strings.add(string.substring(0, index));
            string = string.substring(index + 1);
        }

        return strings;
    }


    /**
     * Builds the appropriate patterns and replacements for the given separator.
     * @param separator         the separator to be used in string parsing.
     * @param matcherOffset     an offset for the array indexes of the patterns
     *                          and replacements.
     */
    void buildPatterns(char separator, int matcherOffset) {
        for (int index = 0; index < sourcePackages.size(); index++) {
            // Create regular expression matchers that could match the source
            // package name.
            List sourcePackage = (List)sourcePackages.get(index);
            List targetPackage = (List)targetPackages.get(index);

            String pattern     = "";
            String replacement = "";

            for (int i = 0; i < sourcePackage.size(); i++) {
                if (i > 0) {
                    // Separators are escaped but segments are not, so regex characters in a
                    // segment keep their regex meaning. The pattern has no anchors, so it also
                    // matches inside longer names.
                    pattern += "\\" + separator;
                }
                String string = (String)sourcePackage.get(i);
                pattern += string;
            }

            for (int i = 0; i < targetPackage.size(); i++) {
                if (i > 0) {
                    // For "com.foo:net.bar" with '/', this gives the pattern com\/foo and the
                    // replacement net/bar. appendReplacement treats $ or \ in a target name as a
                    // group reference or an escape.
                    replacement += separator;
                }
                String element = (String)targetPackage.get(i);
                replacement += element;
            }

            // Store the pattern matchers and the replacements, so we can
            // reuse them efficiently.
            matchers    [matcherOffset + index] = Pattern.compile(pattern).matcher("");
            replacements[matcherOffset + index] = replacement;
        }
    }


    /**
     * Repackages the given input string.
     * @param string a string possibly containing package name occurrences that
     *               need to be repackaged.
     * @return the repackaged string, or the original string if no repackaging
     *         was required.
     */
    public StringBuffer apply(StringBuffer string) {
        StringBuffer newString = null;

        // Repeatedly check all patterns against the string, replacing the
        // strings when necessary.
        for (int index = 0; index < matchers.length; index++) {
            // Match the given class name.
            Matcher matcher = matchers[index];
            // Each matcher runs on the output of the previous one, so text a replacement produced
            // can be matched again by a later pattern.
            matcher.reset(string);

            // Are there any changes?
            boolean changed = false;
            while (matcher.find()) {
                // Only now, create a new string buffer.
                if (newString == null) {
                    // A buffer is created only on the first match; if no pattern matches, the
                    // caller's own StringBuffer is returned unchanged.
                    newString = new StringBuffer();
                }

                // Store the replacement class name.
                matcher.appendReplacement(newString, replacements[index]);

                // We'll continue working with the changed string now.
                changed = true;
            }

            // Replace the string if there are any changes.
            if (changed) {
                // Complete the new string.
                matcher.appendTail(newString);

                string = newString;
                // Clearing newString makes the next matcher that finds something start a fresh
                // buffer instead of appending to the current string.
                newString = null;
            }
        }

        return string;
    }

}

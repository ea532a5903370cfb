import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

/** Run by tools/aar.sh: java -cp 'target/jetifier/*' tools/Jetify.java IN.aar OUT.aar rewrites a
 *  support-library AAR to androidx with Jetifier's default mapping. */
public class Jetify {
    public static void main(String[] args) {
        Processor p = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        p.transform(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), true);
    }
}

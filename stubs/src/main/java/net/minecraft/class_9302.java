// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/** WrittenBookContentComponent: title, author, copy generation and pages of a written book. */
public record class_9302(class_9262<String> title, String author, int generation, List<class_9262<class_2561>> pages,
                         boolean resolved) {
    public static final Codec<class_9302> CODEC = RecordCodecBuilder.create(i -> i.group(
            class_9262.codec(Codec.STRING).fieldOf("title").forGetter(class_9302::title),
            Codec.STRING.fieldOf("author").forGetter(class_9302::author),
            Codec.INT.optionalFieldOf("generation", 0).forGetter(class_9302::generation),
            class_9262.codec(class_2561.CODEC).listOf().optionalFieldOf("pages", List.of()).forGetter(class_9302::pages),
            Codec.BOOL.optionalFieldOf("resolved", false).forGetter(class_9302::resolved)
    ).apply(i, class_9302::new));

    public class_9302 {
        pages = List.copyOf(pages);
    }
}

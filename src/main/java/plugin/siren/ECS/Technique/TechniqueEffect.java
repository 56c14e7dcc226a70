package plugin.siren.ECS.Technique;

import javax.annotation.Nonnull;

/**
 * The behaviour bound to a {@link Technique}, run against a
 * {@link TechniqueContext} whose rule carries its tunable numbers.
 */
@FunctionalInterface
public interface TechniqueEffect {

    void execute(@Nonnull TechniqueContext context);
}

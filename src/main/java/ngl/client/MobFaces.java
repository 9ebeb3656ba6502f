/*
 * Builds small head portraits of living mobs and packs them into one dynamic GUI texture laid out
 * as a grid of cells. `request` calls `describe`, which turns an entity's renderer and render
 * state into a `Portrait`: a cache key plus textured layers and head geometry gathered by
 * reflection and model-part traversal. `request` then queues the portrait. Each `tick` drains a
 * few queued portraits through `create`, which rasterizes them with `pixels` and writes them into
 * an atlas slot. `draw` later blits from that slot, uploading the atlas first if it changed. All
 * caches are static and are cleared together by `reset`, which `tick` also triggers when an
 * overlay appears.
 */
package ngl.client;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.model.AdultAndBabyModelPair;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.BoggedRenderState;
import net.minecraft.client.renderer.entity.state.CatRenderState;
import net.minecraft.client.renderer.entity.state.ChickenRenderState;
import net.minecraft.client.renderer.entity.state.CowRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.GoatRenderState;
import net.minecraft.client.renderer.entity.state.HorseRenderState;
import net.minecraft.client.renderer.entity.state.IronGolemRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.PigRenderState;
import net.minecraft.client.renderer.entity.state.PufferfishRenderState;
import net.minecraft.client.renderer.entity.state.SalmonRenderState;
import net.minecraft.client.renderer.entity.state.SheepRenderState;
import net.minecraft.client.renderer.entity.state.SnowGolemRenderState;
import net.minecraft.client.renderer.entity.state.SulfurCubeRenderState;
import net.minecraft.client.renderer.entity.state.TropicalFishRenderState;
import net.minecraft.client.renderer.entity.state.VillagerDataHolderRenderState;
import net.minecraft.client.renderer.entity.state.WolfRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

import ngl.client.mixin.ModelPartAccessor;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders mob head portraits into a shared slot-based texture atlas.
 */
public final class MobFaces {
    /**
     * Each atlas cell is 20 pixels square; `create` and `draw` place the raster at a 2-pixel inset
     * inside it.
     */
    static final int CELL = 20;
    static final int COLUMNS = 32;
    /**
     * 32 × 32 gives 1024 slots, so the atlas is 640 × 640 pixels.
     */
    static final int CAPACITY = COLUMNS * COLUMNS;
    static final Identifier ATLAS = Identifier.fromNamespaceAndPath("ngl", "mob_faces");
    /**
     * The key encodes everything that affects the raster, so equal keys can share one atlas slot;
     * player portraits are drawn straight from their skin and never enter the atlas.
     */
    public record Portrait(String key, String species, Identifier texture, boolean baby, boolean player,
            List<Layer> layers, int trim) {}
    record Layer(Identifier texture, int tint, List<FaceRaster.Quad> geometry) {}
    /**
     * Pixels are null when the raster had fewer than 3 visibly opaque pixels; `draw` then shows
     * the fallback dot even though the slot was written.
     */
    private record Cached(int slot, int[] pixels) {}

    /**
     * Access-ordered, so iteration starts at the least recently read entry, which `create` evicts
     * once all slots are taken; `draw`'s `get` refreshes an entry.
     */
    private static final LinkedHashMap<String, Cached> icons = new LinkedHashMap<>(32, .75F, true);
    /**
     * Insertion-ordered queue keyed like `icons`, so a key already queued is not queued twice.
     */
    private static final LinkedHashMap<String, Portrait> pending = new LinkedHashMap<>();
    /**
     * Access-ordered decoded-texture cache; an empty `Optional` records a texture that was absent
     * or rejected, so it is not read again.
     */
    private static final LinkedHashMap<Identifier, Optional<BufferedImage>> textures =
            new LinkedHashMap<>(32, .75F, true);
    private static final Set<String> warned = new HashSet<>();
    /**
     * Keyed by model root identity, then by species plus hidden-part set.
     */
    private static final IdentityHashMap<ModelPart, Map<String, List<FaceRaster.Quad>>> meshes =
            new IdentityHashMap<>();
    private static DynamicTexture atlas;
    /**
     * Running estimate of decoded texture memory at 4 bytes per pixel, kept in step with
     * `textures` by `image`.
     */
    private static long textureBytes;
    /**
     * Only grows until the atlas is full; after that, slots are recycled from evicted entries.
     */
    private static int nextSlot;
    private static boolean dirty;
    private static boolean reloading;

    private MobFaces() {}

    /**
     * Drops every cache and releases the atlas texture, so previously returned portraits will draw
     * as fallbacks until requested and created again.
     */
    public static void reset() {
        icons.clear();
        pending.clear();
        textures.clear();
        textureBytes = 0;
        meshes.clear();
        warned.clear();
        nextSlot = 0;
        if (atlas != null) {
            Minecraft.getInstance().getTextureManager().release(ATLAS);
            atlas = null;
        }
        dirty = false;
    }

    /**
     * While any overlay is shown, caches are reset once on the first such tick and no work is done
     * until it closes.
     */
    public static void tick(Minecraft mc) {
        if (mc.gui.overlay() != null) {
            if (!reloading) reset();
            reloading = true;
            return;
        }
        reloading = false;

        // Builds at most two portraits per tick and stops starting new ones after about 2 ms,
        // spreading the rasterizing cost over frames.
        long deadline = System.nanoTime() + 2_000_000L;
        for (int budget = 2; !pending.isEmpty() && budget-- > 0 && System.nanoTime() < deadline;) {
            var first = pending.entrySet().iterator().next();
            pending.remove(first.getKey());
            create(first.getValue());
        }
    }

    public static Portrait describe(LivingEntity subject) {
        EntityRenderer<? super LivingEntity, ?> renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(subject);
        // A partial tick of 0 is used because only static appearance is read from the state.
        var state = renderer.createRenderState(subject, 0.0F);
        String species = BuiltInRegistries.ENTITY_TYPE.getKey(subject.getType()).getPath();
        return describe(renderer, state, species);
    }

    /**
     * Returns null for renderers that are neither living-entity renderers nor the ender dragon, or
     * when no texture or model can be found.
     */
    static Portrait describe(EntityRenderer<?, ?> renderer, EntityRenderState state, String species) {
        boolean baby = state instanceof LivingEntityRenderState living && living.isBaby;
        Identifier texture;
        EntityModel<?> model;
        if (renderer instanceof LivingEntityRenderer living) {
            texture = living.getTextureLocation((LivingEntityRenderState) state);
            model = selectModel(living, state, baby);
        } else if (species.equals("ender_dragon")) {
            texture = Identifier.withDefaultNamespace("textures/entity/enderdragon/dragon.png");
            model = (EntityModel<?>) field(renderer, "model");
        } else return null;

        if (texture == null || model == null) return null;
        // Avatars skip layering; they are marked as players so `draw` blits their skin face
        // directly.
        if (state instanceof AvatarRenderState) {
            return new Portrait("avatar|" + texture, species, texture, false, true,
                    List.of(new Layer(texture, 0xFFFFFF, geometry(model, species))), 0);
        }

        // A `TreeSet` gives a sorted, stable `toString`, which becomes part of the mesh cache key,
        // for example "goat[left_horn]".
        Set<String> hidden = new TreeSet<>();
        if (state instanceof GoatRenderState goat) {
            if (!goat.hasLeftHorn) hidden.add("left_horn");
            if (!goat.hasRightHorn) hidden.add("right_horn");
        }
        if (state instanceof BoggedRenderState bogged && bogged.isSheared) hidden.add("mushrooms");
        List<FaceRaster.Quad> geometry = geometry(model, species, hidden);
        var layers = new ArrayList<Layer>();

        int trim = 0;
        layers.add(new Layer(texture, baseTint(state), geometry));
        String path = texture.getPath();
        // Optional companion textures are probed next to the base texture, e.g.
        // "textures/entity/spider/spider.png" yields ".../spider_eyes.png"; only those present in
        // the resource manager are added.
        String stem = path.endsWith(".png") ? path.substring(0, path.length() - 4) : path;
        for (String suffix : List.of("_eyes.png", "_overlay.png", "_outer_layer.png")) {
            Identifier candidate = Identifier.fromNamespaceAndPath(texture.getNamespace(), stem + suffix);
            if (Minecraft.getInstance().getResourceManager().getResource(candidate).isPresent()) {
                layers.add(new Layer(candidate, 0xFFFFFF, geometry));
            }
        }

        if (state instanceof SheepRenderState sheep && !sheep.isSheared) {
            // Wool uses the wool layer's own model when it can be found by reflection, otherwise
            // the body geometry.
            EntityModel<?> woolModel = layerModel(renderer, "SheepWoolLayer", baby);
            layers.add(new Layer(tex("sheep/sheep_wool" + (baby ? "_baby" : "")), sheep.getWoolColor(),
                    woolModel == null ? geometry : geometry(woolModel, species)));
        }
        // Collar colour becomes the trim colour passed on to the raster; 0 means no trim.
        if (state instanceof WolfRenderState wolf && wolf.collarColor != null) trim = wolf.collarColor.getTextureDiffuseColor();
        if (state instanceof CatRenderState cat && cat.collarColor != null) trim = cat.collarColor.getTextureDiffuseColor();
        if (state instanceof IronGolemRenderState iron && !iron.crackiness.name().equals("NONE")) {
            layers.add(new Layer(tex("iron_golem/iron_golem_crackiness_" + iron.crackiness.name().toLowerCase(Locale.ROOT)), 0xFFFFFF, geometry));
        }
        if (state instanceof HorseRenderState horse && !horse.markings.name().equals("NONE")) {
            String mark = switch (horse.markings.name()) {
                case "WHITE" -> "white";
                case "WHITE_FIELD" -> "whitefield";
                case "WHITE_DOTS" -> "whitedots";
                default -> "blackdots";
            };
            layers.add(new Layer(tex("horse/horse_markings_" + mark + (baby ? "_baby" : "")), 0xFFFFFF, geometry));
        }
        if (state instanceof TropicalFishRenderState fish) {
            String[] patterns = {
                "kob", "sunstreak", "snooper", "dasher", "brinely", "spotty",
                "flopper", "stripey", "glitter", "blockfish", "betty", "clayfish",
            };
            // The first six pattern names map to family "a", the rest to "b": "snooper" at index 2
            // gives tropical_a_pattern_3 and "glitter" at index 8 gives tropical_b_pattern_3.
            int number = Arrays.asList(patterns).indexOf(fish.pattern.getSerializedName());
            layers.add(new Layer(tex("fish/tropical_" + (number < 6 ? "a" : "b") + "_pattern_" + ((number % 6) + 1)),
                    fish.patternColor, geometry));
        }
        if (state instanceof VillagerDataHolderRenderState villagerState) {
            var data = villagerState.getVillagerData();
            if (data != null) {
                String family = species.equals("zombie_villager") ? "zombie_villager" : "villager";
                List<FaceRaster.Quad> villagerGeometry = geometry;
                // Builds the type overlay path from the registry key, e.g. a type keyed plains
                // gives "textures/entity/villager/type/plains.png", or ".../baby/plains.png" for
                // babies.
                data.type().unwrapKey().ifPresent(location -> layers.add(new Layer(Identifier.fromNamespaceAndPath(location.identifier().getNamespace(),
                        "textures/entity/" + family + "/" + (baby ? "baby" : "type") + "/" + location.identifier().getPath() + ".png"),
                        0xFFFFFF, villagerGeometry)));
                // Babies get no profession layer, and the "none" profession adds nothing.
                if (!baby) data.profession().unwrapKey().ifPresent(location -> {
                    if (!location.identifier().getPath().equals("none")) {
                        layers.add(new Layer(Identifier.fromNamespaceAndPath(location.identifier().getNamespace(),
                                "textures/entity/" + family + "/profession/" + location.identifier().getPath() + ".png"),
                                0xFFFFFF, villagerGeometry));
                    }
                });
            }
        }
        // A snow golem wearing its head block is shown as a flat carved-pumpkin face; all earlier
        // layers are discarded.
        if (state instanceof SnowGolemRenderState golem && !golem.headBlock.isEmpty()) {
            geometry = flatSquare();
            layers.clear();
            layers.add(new Layer(Identifier.withDefaultNamespace("textures/block/carved_pumpkin.png"),
                    0xFFFFFF, geometry));
        }
        // The key combines species, age, model class, trim and every layer's texture, tint and
        // geometry hash, so any visual difference yields a separate cache entry.
        StringBuilder descriptionKey = new StringBuilder(species).append('|').append(baby)
                .append('|').append(model.getClass().getName()).append('|').append(trim);
        for (var layer : layers) descriptionKey.append('|').append(layer.texture)
                .append(':').append(layer.tint).append(':').append(layer.geometry.hashCode());
        return new Portrait(descriptionKey.toString(), species, texture, baby, false, List.copyOf(layers), trim);
    }

    private static Identifier tex(String path) {
        return Identifier.withDefaultNamespace("textures/entity/" + path + ".png");
    }

    private static int baseTint(EntityRenderState state) {
        return state instanceof TropicalFishRenderState fish ? fish.baseColor : 0xFFFFFF;
    }

    /**
     * Resolves the variant-specific model before falling back to the renderer's default, reading
     * private renderer fields by name through `field`.
     */
    private static EntityModel<?> selectModel(LivingEntityRenderer<?, ?, ?> renderer, EntityRenderState state, boolean baby) {
        Object key = null;
        if (state instanceof CowRenderState cow && cow.variant != null) key = cow.variant.modelAndTexture().model();
        if (state instanceof PigRenderState pig && pig.variant != null) key = pig.variant.modelAndTexture().model();
        if (state instanceof ChickenRenderState chicken && chicken.variant != null) key = chicken.variant.modelAndTexture().model();
        // Cow, pig and chicken variants name a model key that indexes the renderer's "models" map
        // of adult and baby pairs.
        if (key != null && field(renderer, "models") instanceof Map<?, ?> models && models.get(key) instanceof AdultAndBabyModelPair<?> pair) {
            return (EntityModel<?>) pair.getModel(baby);
        }
        if (state instanceof PufferfishRenderState fish && field(renderer,
                fish.puffState == 0 ? "small" : fish.puffState == 1 ? "mid" : "big") instanceof EntityModel<?> model) return model;
        if (state instanceof TropicalFishRenderState fish && field(renderer,
                fish.pattern.base().name().equals("SMALL") ? "smallModel" : "largeModel") instanceof EntityModel<?> model) return model;
        // The field name is the lower-cased variant plus "SalmonModel", e.g. LARGE gives
        // "largeSalmonModel".
        if (state instanceof SalmonRenderState salmon && field(renderer,
                salmon.variant.name().toLowerCase(Locale.ROOT) + "SalmonModel") instanceof EntityModel<?> model) return model;
        if (state instanceof SulfurCubeRenderState && field(renderer, baby ? "smallModel" : "normalModel") instanceof EntityModel<?> model) return model;
        // Generic adult/baby split used by renderers that hold both models; if absent, the
        // renderer's current model is used.
        if (field(renderer, baby ? "babyModel" : "adultModel") instanceof EntityModel<?> model) return model;
        return renderer.getModel();
    }

    /**
     * Finds a render layer by the simple name of its class and returns its baby or adult model, or
     * null if no such layer or field exists.
     */
    private static EntityModel<?> layerModel(Object renderer, String simpleName, boolean baby) {
        if (field(renderer, "layers") instanceof List<?> layers) {
            for (Object layer : layers) if (layer.getClass().getSimpleName().equals(simpleName)) {
                if (field(layer, baby ? "babyModel" : "adultModel") instanceof EntityModel<?> model) return model;
            }
        }
        return null;
    }

    /**
     * Searches the class and then each superclass for the named field; a missing field moves up
     * the hierarchy, any other reflective or runtime failure returns null.
     */
    private static Object field(Object target, String name) {
        Class<?> type = target.getClass();
        while (type != null) try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (NoSuchFieldException ignored) {
            type = type.getSuperclass();
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
        return null;
    }

    /**
     * Checks direct children first, then searches each child subtree depth-first, so a shallow
     * match wins over a deeper one in the same branch.
     */
    private static ModelPart find(ModelPart root, String name) {
        var access = (ModelPartAccessor) (Object) root;
        ModelPart direct = access.ngl$children().get(name);
        if (direct != null) return direct;
        for (ModelPart child : access.ngl$children().values()) {
            ModelPart found = find(child, name);
            if (found != null) return found;
        }
        return null;
    }

    private static List<FaceRaster.Quad> geometry(EntityModel<?> model, String species) {
        return geometry(model, species, Set.of());
    }

    /**
     * Caches at most 512 model roots; when full, one entry is dropped, and with identity hashing
     * which one is not predictable.
     */
    private static List<FaceRaster.Quad> geometry(EntityModel<?> model, String species, Set<String> hidden) {
        if (!meshes.containsKey(model.root()) && meshes.size() >= 512) meshes.remove(meshes.keySet().iterator().next());
        return meshes.computeIfAbsent(model.root(), ignored -> new HashMap<>())
            .computeIfAbsent(species + hidden, ignored -> {
        ModelPart part = null;
        // Body-shaped mobs listed here skip the head search and use the whole model.
        if (!Set.of("slime", "magma_cube", "sulfur_cube", "tropical_fish", "cod", "salmon",
                "squid", "glow_squid", "pufferfish", "nautilus", "zombie_nautilus").contains(species)) {
            // The first name found wins, in this order of preference.
            for (String name : List.of("head", "center_head", "head1", "body", "cube", "bone")) {
                part = find(model.root(), name);
                if (part != null) break;
            }
        }
        // Horses use the group holding the whole head, including ears and mane, when it exists.
        if (Set.of("horse", "zombie_horse", "skeleton_horse").contains(species)) {
            ModelPart all = find(model.root(), "head_parts");
            if (all != null) part = all;
        }
        if (part == null) part = model.root();
        var orientation = new Matrix4f();
        // Quarter-turn about Y for these fish and the tadpole; the turns below apply fixed yaw or
        // pitch for other species before any part poses.
        if (Set.of("cod", "salmon", "tropical_fish", "tadpole").contains(species)) {
            orientation.rotateY(-1.5707964F);
        }
        if (Set.of("horse", "zombie_horse", "skeleton_horse", "camel", "camel_husk", "parrot", "turtle", "frog", "dolphin").contains(species)) {
            orientation.rotateY(0.65F);
        }
        if (species.equals("nautilus") || species.equals("zombie_nautilus")) {
            orientation.rotateY(2.491593F);
        }
        if (species.equals("squid") || species.equals("glow_squid")) {
            orientation.rotateX(-1.5707964F);
        }
        var result = new ArrayList<FaceRaster.Quad>();
        collect(part, orientation, result, 0, hidden, species);
        return List.copyOf(result);
        });
    }

    /**
     * Flattens a part tree into world-space quads using each part's initial pose, so animation
     * state does not affect the portrait.
     */
    private static void collect(ModelPart part, Matrix4f parent, List<FaceRaster.Quad> output, int depth,
            Set<String> hidden, String species) {
        // Caps recursion at depth 24 and stops adding parts past 2048 quads; the check runs on
        // entry, so the final part can push the list slightly past that count.
        if (depth > 24 || output.size() > 2_048) return;
        var pose = part.getInitialPose();
        // Translation is applied before the Z-Y-X rotation, so a part rotates about its own pivot.
        Matrix4f matrix = new Matrix4f(parent).translate(pose.x(), pose.y(), pose.z())
                .rotateZYX(pose.zRot(), pose.yRot(), pose.xRot());
        var access = (ModelPartAccessor) (Object) part;
        for (ModelPart.Cube cube : access.ngl$cubes()) {
            for (ModelPart.Polygon polygon : cube.polygons) {
                ModelPart.Vertex[] vertices = polygon.vertices();
                // Only four-vertex polygons are kept, since the output is quads.
                if (vertices.length == 4) {
                    var projected = new FaceRaster.Vertex[4];
                    for (int i = 0; i < 4; i++) {
                        Vector3f point = matrix.transformPosition(new Vector3f(vertices[i].x(), vertices[i].y(), vertices[i].z()));
                        projected[i] = new FaceRaster.Vertex(point.x, point.y, point.z, vertices[i].u(), vertices[i].v());
                    }
                    output.add(new FaceRaster.Quad(projected[0], projected[1], projected[2], projected[3]));
                }
            }
        }
        for (var child : access.ngl$children().entrySet()) if (!hidden.contains(child.getKey())
                && (!species.equals("strider") || !child.getKey().contains("bristle"))) {
            collect(child.getValue(), matrix, output, depth + 1, hidden, species);
        }
    }

    /**
     * An 8 × 8 square in the XY plane whose UVs cover the full 0..1 texture range.
     */
    private static List<FaceRaster.Quad> flatSquare() {
        return List.of(new FaceRaster.Quad(new FaceRaster.Vertex(-4, -4, 0, 0, 0),
                new FaceRaster.Vertex(4, -4, 0, 1, 0), new FaceRaster.Vertex(4, 4, 0, 1, 1),
                new FaceRaster.Vertex(-4, 4, 0, 0, 1)));
    }

    /**
     * Returns the description even when it is only queued, so callers can draw at once and get the
     * fallback dot until `tick` creates the icon.
     */
    public static Portrait request(LivingEntity subject) {
        try {
            var description = describe(subject);
            // The queue is capped at 256 entries; requests beyond that are not queued, and the
            // caller still gets the description.
            if (description != null && !description.player && !icons.containsKey(description.key) && pending.size() < 256) {
                pending.putIfAbsent(description.key, description);
            }
            return description;
        } catch (RuntimeException e) {
            // Failures are logged once per entity type id and yield null.
            String species = BuiltInRegistries.ENTITY_TYPE.getKey(subject.getType()).toString();
            if (warned.add(species)) NglClient.LOG.warn("NGL portrait unavailable for {}", species, e);
            return null;
        }
    }

    /**
     * Decoded images over 4096 pixels on a side or over 4,194,304 pixels in area are rejected and
     * cached as absent.
     */
    private static BufferedImage image(Identifier id) {
        var cached = textures.get(id);
        if (cached != null) return cached.orElse(null);
        BufferedImage image = null;
        try {
            var resource = Minecraft.getInstance().getResourceManager().getResource(id);
            if (resource.isPresent()) try (var stream = resource.get().open()) {
                image = ImageIO.read(stream);
                if (image != null && (image.getWidth() > 4_096 || image.getHeight() > 4_096
                        || (long) image.getWidth() * image.getHeight() > 4_194_304L)) image = null;
            }
        } catch (Exception e) {
            // Decode failures are logged once per texture id, and the absence is still cached
            // below.
            if (warned.add(id.toString())) NglClient.LOG.warn("NGL cannot decode portrait texture {}", id);
        }
        textures.put(id, Optional.ofNullable(image));
        if (image != null) textureBytes += (long) image.getWidth() * image.getHeight() * 4L;
        // Evicts least recently used images until at most 64 remain and their estimated size is
        // within 32 MiB; a 64 × 64 texture counts as 16,384 bytes.
        while (textures.size() > 64 || textureBytes > 33_554_432L) {
            var oldest = textures.entrySet().iterator().next();
            if (oldest.getValue().isPresent()) {
                BufferedImage old = oldest.getValue().get();
                textureBytes -= (long) old.getWidth() * old.getHeight() * 4L;
            }
            textures.remove(oldest.getKey());
        }
        return image;
    }

    /**
     * Layers whose texture cannot be loaded are dropped rather than failing the whole portrait.
     */
    static int[] pixels(Portrait portrait) {
        var paints = new ArrayList<FaceRaster.Paint>();
        for (Layer layer : portrait.layers) {
            BufferedImage image = image(layer.texture);
            if (image != null) paints.add(new FaceRaster.Paint(image, layer.tint, layer.geometry));
        }
        int trim = portrait.trim;
        if (portrait.species.equals("shulker") && !paints.isEmpty()) {
            BufferedImage image = paints.getFirst().image();
            // Shulker trim is sampled from pixel (4, 20) of the base texture, clamped into the
            // image and with alpha removed.
            trim = image.getRGB(Math.min(4, image.getWidth() - 1), Math.min(20, image.getHeight() - 1)) & 0xFFFFFF;
        }
        // Camels, adult horses, the warden and the creaking pass reduced factors into
        // `FaceRaster.render`; every other species passes 1.0.
        double crop = portrait.species.startsWith("camel") ? 0.42
                : Set.of("horse", "zombie_horse", "skeleton_horse").contains(portrait.species) && !portrait.baby ? 0.62 : 1.0;
        double horizontal = portrait.species.equals("warden") ? 0.55 : portrait.species.equals("creaking") ? 0.50 : 1.0;
        return FaceRaster.render(paints, trim, portrait.baby, crop, horizontal);
    }

    static void create(Portrait portrait) {
        int[] pixels = pixels(portrait);
        int opaque = 0;
        // Counts pixels with alpha above 32.
        for (int pixel : pixels) if ((pixel >>> 24) > 32) opaque++;
        if (opaque < 3 && warned.add(portrait.key)) {
            NglClient.LOG.warn("NGL portrait empty for {} texture {}", portrait.species, portrait.texture);
        }
        Cached old = icons.get(portrait.key);
        int slot;
        // An existing key reuses its slot; with all 1024 slots taken, the least recently read
        // entry gives up its slot.
        if (old != null) slot = old.slot;
        else if (icons.size() >= CAPACITY) {
            var first = icons.entrySet().iterator().next();
            slot = first.getValue().slot;
            icons.remove(first.getKey());
        } else slot = nextSlot++;
        if (atlas == null) {
            // The atlas is created lazily on the first portrait and registered under `ATLAS` so
            // `draw` can blit it by identifier.
            atlas = new DynamicTexture("NGL mob face atlas", COLUMNS * CELL, COLUMNS * CELL, true);
            Minecraft.getInstance().getTextureManager().register(ATLAS, atlas);
        }
        var image = atlas.getPixels();
        // Slot 37 gives column 5 and row 1, so the cell starts at (100, 20).
        int sx = slot % COLUMNS * CELL, sy = slot / COLUMNS * CELL;
        // Clears the whole cell to transparent so leftovers from an evicted portrait do not show
        // around the new one.
        image.fillRect(sx, sy, CELL, CELL, 0);
        for (int y = 0; y < FaceRaster.SIZE; y++) for (int x = 0; x < FaceRaster.SIZE; x++) {
            image.setPixel(sx + x + 2, sy + y + 2, pixels[y * FaceRaster.SIZE + x]);
        }
        icons.put(portrait.key, new Cached(slot, opaque < 3 ? null : pixels));
        // Marks the atlas for upload; the copy to the GPU is deferred to `draw`.
        dirty = true;
    }

    public static void draw(GuiGraphicsExtractor graphics, Portrait portrait, int x, int y, int size, int fallback) {
        if (portrait != null && portrait.player) {
            // Player portraits blit the 8 × 8 face region of the 64 × 64 skin, then the overlay
            // region at (40, 8) on top.
            graphics.blit(RenderPipelines.GUI_TEXTURED, portrait.texture, x, y, 8, 8, size, size, 8, 8, 64, 64);
            graphics.blit(RenderPipelines.GUI_TEXTURED, portrait.texture, x, y, 40, 8, size, size, 8, 8, 64, 64);
            return;
        }
        Cached cached = portrait == null ? null : icons.get(portrait.key);
        if (cached == null || cached.pixels == null) {
            // Missing or empty icons draw a 2 × 2 dot of the fallback colour centred in the
            // requested square.
            graphics.fill(x + size / 2 - 1, y + size / 2 - 1, x + size / 2 + 1, y + size / 2 + 1, fallback);
            return;
        }
        // Uploads at most once per batch of changes, at the first draw after any `create`.
        if (dirty) {
            atlas.upload();
            dirty = false;
        }
        int sx = cached.slot % COLUMNS * CELL + 2, sy = cached.slot / COLUMNS * CELL + 2;
        graphics.blit(RenderPipelines.GUI_TEXTURED, ATLAS, x, y, sx, sy, size, size, FaceRaster.SIZE, FaceRaster.SIZE, COLUMNS * CELL, COLUMNS * CELL);
    }

    static int cacheSize() { return icons.size(); }
}

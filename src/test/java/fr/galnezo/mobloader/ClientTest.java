/*
 * Client-side tests of the experience bottle tooltip, the loader container screen and the mod's
 * config screen. Helpers render a screen into a GuiGraphicsExtractor that records texts, blits,
 * fills and the tooltip, and they gather widgets, including those nested in selection lists. The
 * current screen is read from Minecraft.getInstance().gui. Changes made on the config screen reach
 * Config only after the server ticks.
 */
package fr.galnezo.mobloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galnezo.mobloader.blockentity.MobLoaderBlockEntity;
import fr.galnezo.mobloader.client.MobLoaderClientEvents;
import fr.galnezo.mobloader.client.MobLoaderConfigScreen;
import fr.galnezo.mobloader.client.MobLoaderScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.Test;

class ClientTest {
    private static List<String> tooltipOf(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // The event is posted on its own bus, and each line becomes its text plus its style so the
        // tests can check the colour.
        ItemTooltipEvent.BUS.post(new ItemTooltipEvent(stack, lines));
        return lines.stream().map(line -> line.getString() + " " + line.getStyle()).toList();
    }

    private static ItemStack xpBottle(Integer xp) {
        ItemStack bottle = new ItemStack(Items.EXPERIENCE_BOTTLE);
        // Sets the XP that the tooltip listener reads.
        bottle.set(MobLoader.BOTTLED_XP.get(), xp);
        return bottle;
    }

    private static GuiGraphicsExtractor render(Screen screen, int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // The last argument is a partial tick of 0.
        screen.extractRenderState(graphics, mouseX, mouseY, 0.0F);
        return graphics;
    }

    private static List<String> texts(GuiGraphicsExtractor graphics) {
        return graphics.texts().stream().map(GuiGraphicsExtractor.Text::text).toList();
    }

    private static List<String> tooltipAt(Screen screen, int slotX) {
        // The container screen sits in the middle of the 427x240 window: its corner is at 125, 37.
        return render(screen, 125 + slotX + 8, 37 + 36 + 8).tooltip();
    }

    private static <T> List<T> widgets(Screen screen, Class<T> type) {
        List<AbstractWidget> all = new ArrayList<>(screen.children());
        // Widgets inside selection list entries are appended after the top-level ones, and the
        // tests pick fields and buttons by this order.
        screen.children().stream().filter(ContainerObjectSelectionList.class::isInstance)
                .flatMap(list -> ((ContainerObjectSelectionList<?>) list).children().stream())
                .forEach(entry -> entry.children().forEach(child -> all.add((AbstractWidget) child)));
        return all.stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static void click(Screen screen, AbstractWidget widget) {
        screen.mouseClicked(widget.getX() + 1, widget.getY() + 1);
    }

    private static Screen configScreen(int width) {
        // The window width is set before the screen opens, because the layout depends on it: 250
        // stacks the buttons, 800 does not.
        Minecraft.getInstance().gui.width = width;
        Minecraft.getInstance().gui.setScreen(MinecraftForge.configScreenFactory().apply(null));
        Screen screen = Minecraft.getInstance().gui.screen();
        // The screen is rendered once before it is returned, so the tests see its widgets after a
        // first layout.
        render(screen, 0, 0);
        return screen;
    }

    @Test
    void clientSetupRegistersTheConfigScreenTheTooltipListenerOnceAndTheContainerScreen() {
        TestHost host = new TestHost();
        MobLoaderClientEvents.register();
        ServerPlayer player = host.player(0.5D, 64.0D, -3.5D);

        assertInstanceOf(MobLoaderConfigScreen.class, MinecraftForge.configScreenFactory().apply(null));
        // A single line shows the tooltip listener is registered once, not twice.
        assertEquals(1, tooltipOf(xpBottle(15)).size());
        host.open(player, host.place(player, MobLoader.MOB_LOADER_ITEM, 0, 64, 0));
        assertInstanceOf(MobLoaderScreen.class, Minecraft.getInstance().gui.screen());
    }

    @Test
    void aBottleCarryingXpShowsItInAGreyTooltipLine() {
        new TestHost();
        ItemStack glass = new ItemStack(Items.GLASS_BOTTLE);
        glass.set(MobLoader.BOTTLED_XP.get(), 15);

        // Only an experience bottle carrying BOTTLED_XP gets the grey line; a plain experience
        // bottle and a glass bottle with the value get none.
        assertEquals(List.of("Stored XP: 15 " + ChatFormatting.GRAY), tooltipOf(xpBottle(15)));
        assertEquals(List.of(), tooltipOf(new ItemStack(Items.EXPERIENCE_BOTTLE)));
        assertEquals(List.of(), tooltipOf(glass));
    }

    @Test
    void theMastersScreenDrawsItsXpProgressAndSlotTooltips() {
        TestHost host = new TestHost();
        ServerPlayer player = host.player(0.5D, 64.0D, -3.5D);
        MobLoaderBlockEntity[] row = host.row(player, 2);
        // Slot 0 of the menu is the master slot; 5 torches make the loader the master.
        host.open(player, row[0]).getSlot(0).safeInsert(new ItemStack(Items.REDSTONE_TORCH, 5));
        row[0].setItem(MobLoaderBlockEntity.SLOT_EMPTY_BOTTLES, new ItemStack(Items.GLASS_BOTTLE, 4));
        row[0].setStoredXp(100);
        host.tick(100);
        Screen screen = TestHost.screen();

        GuiGraphicsExtractor graphics = render(screen, 0, 0);
        // 2000 is the capacity of this two-loader structure; the second blit is the progress
        // arrow.
        assertEquals(List.of("Mob Loader", "XP: 100 / 2000", "container.inventory"), texts(graphics));
        assertEquals(List.of(new GuiGraphicsExtractor.Blit(Identifier.fromNamespaceAndPath("mobloader", "textures/gui/container/mob_loader.png"), 125, 37, 176, 166),
                new GuiGraphicsExtractor.Blit(Identifier.fromNamespaceAndPath("mobloader", "textures/gui/container/mob_loader_progress.png"), 202, 75, 9, 13)),
                graphics.blits());
        assertEquals(List.of(), graphics.fills());
        // The torch count sets the distance of the simulated player: 5 torches give 5 blocks.
        assertEquals(List.of("Master slot: a redstone torch makes this loader the master", "Simulated player 5 blocks below"), tooltipAt(screen, 16));
        assertEquals(List.of("Glass bottles"), tooltipAt(screen, 58));
        assertEquals(List.of("Experience bottles"), tooltipAt(screen, 100));

        // Taking 4 torches out through the menu leaves 1, and the text turns singular.
        player.containerMenu.getSlot(0).remove(4);
        host.tick(1);
        assertEquals("Simulated player 1 block below", tooltipAt(screen, 16).get(1));
    }

    @Test
    void aLoaderBesideTheMasterHidesTheMasterControls() {
        TestHost host = new TestHost();
        ServerPlayer player = host.player(0.5D, 64.0D, -3.5D);
        MobLoaderBlockEntity[] row = host.row(player, 2);
        // row[1] is the master, so row[0]'s screen draws the texture without master parts, and its
        // master slot shows no tooltip.
        row[1].setItem(MobLoaderBlockEntity.SLOT_MASTER, new ItemStack(Items.REDSTONE_TORCH));
        host.open(player, row[0]);

        GuiGraphicsExtractor graphics = render(TestHost.screen(), 0, 0);
        assertEquals(List.of(new GuiGraphicsExtractor.Blit(Identifier.fromNamespaceAndPath("mobloader", "textures/gui/container/mob_loader_without_master.png"), 125, 37, 176, 166)),
                graphics.blits());
        assertEquals(List.of(), tooltipAt(TestHost.screen(), 16));
    }

    @Test
    void aMasterSlotLockedByTheAreaLimitIsGreyedAndNamesTheLimit() {
        TestHost host = new TestHost("maxActiveAreasPerPlayer = 2");
        ServerPlayer player = host.player(10.5D, 64.0D, -3.5D);
        // Loaders 10 blocks apart form three separate structures, so with a limit of 2 the third
        // torch cannot activate its loader.
        for (int x = 0; x < 30; x += 10) {
            host.open(player, host.place(player, MobLoader.MOB_LOADER_ITEM, x, 64, 0)).getSlot(0).safeInsert(new ItemStack(Items.REDSTONE_TORCH));
        }

        // The grey fill covers the 16-pixel master slot at 125 + 16, 37 + 36.
        assertEquals(List.of(new GuiGraphicsExtractor.Fill(141, 73, 157, 89, 0x99555555)), render(TestHost.screen(), 0, 0).fills());
        assertEquals(List.of("Limit reached: 2 active areas per player"), tooltipAt(TestHost.screen(), 16));
        // The tooltip reads the limit from the config each time, so changing it changes the
        // wording at once, with "area" in the singular for 1.
        Config.MAX_ACTIVE_AREAS_PER_PLAYER.set(1);
        assertEquals(List.of("Limit reached: 1 active area per player"), tooltipAt(TestHost.screen(), 16));
    }

    @Test
    void theConfigScreenShowsTheValuesAndAcceptAppliesThemOnTheServerThread() throws IOException {
        TestHost host = new TestHost("xpPerBottle = 7");
        Screen screen = configScreen(800);
        List<EditBox> fields = widgets(screen, EditBox.class);
        List<Checkbox> checkboxes = widgets(screen, Checkbox.class);
        // Field order shows field 1 holds xpPerBottle (7) and field 2 bottleConversionSpeed.
        assertEquals(List.of("1000", "7", "1", "4", "1"), fields.stream().map(EditBox::getValue).toList());
        assertEquals(List.of(true, true, false), checkboxes.stream().map(Checkbox::selected).toList());
        assertTrue(texts(render(screen, 0, 0)).contains("Changes apply to the current world"));

        fields.get(1).setValue("12");
        // A comma decimal is accepted: "2,5" is stored as 2.5.
        fields.get(2).setValue("2,5");
        click(screen, checkboxes.get(2));
        click(screen, widgets(screen, Button.class).get(0));
        // Accept closes the screen, but Config keeps 7 until the server's next tick applies the
        // change.
        assertNull(Minecraft.getInstance().gui.screen());
        assertEquals(7, Config.XP_PER_BOTTLE.get());

        host.server.tickServer();
        assertEquals(List.of(12, 2.5D, true), List.of(Config.XP_PER_BOTTLE.get(), Config.BOTTLE_CONVERSION_SPEED.get(), Config.DEBUG_SPAWN_LOGGING.get()));
        // The accepted values are also written to the world's server config file.
        assertTrue(Files.readAllLines(host.worldDirectory.resolve("serverconfig/mobloader-server.toml")).contains("xpPerBottle = 12"));
    }

    @Test
    void aValueOutOfRangeOrNotANumberTurnsRedAndDisablesAccept() {
        new TestHost();
        Screen screen = configScreen(800);
        List<EditBox> fields = widgets(screen, EditBox.class);
        Button accept = widgets(screen, Button.class).get(0);
        for (String value : List.of("abc", "", "0", "NaN")) {
            fields.get(1).setValue(value);
            GuiGraphicsExtractor graphics = render(screen, 0, 0);
            // Each bad value is drawn in red at the field's text position, 4 and 6 pixels in from
            // its corner.
            assertTrue(graphics.texts().contains(new GuiGraphicsExtractor.Text(value, fields.get(1).getX() + 4, fields.get(1).getY() + 6, 0xFFFF5555)), value);
            assertTrue(texts(graphics).contains("A value is not valid"));
            assertFalse(accept.active);
        }
        fields.get(1).setValue("10");
        // "0,5" is valid in field 2 but not in field 3, which turns Accept off again.
        fields.get(2).setValue("0,5");
        assertTrue(accept.active);
        fields.get(3).setValue("0,5");
        assertFalse(accept.active);
    }

    @Test
    void cancelAndEscapeKeepTheOldValues() {
        TestHost host = new TestHost();
        Screen screen = configScreen(800);
        widgets(screen, EditBox.class).get(1).setValue("12");
        // Button 1 is Cancel; escape is then tried on a fresh screen.
        click(screen, widgets(screen, Button.class).get(1));
        screen = configScreen(800);
        widgets(screen, EditBox.class).get(1).setValue("13");
        screen.keyPressed(Screen.KEY_ESCAPE);
        host.server.tickServer();

        assertNull(Minecraft.getInstance().gui.screen());
        // 10 is the default value, so neither 12 nor 13 was applied, even after a server tick.
        assertEquals(10, Config.XP_PER_BOTTLE.get());
    }

    @Test
    void withoutAWorldOrAnIntegratedServerTheConfigScreenIsReadOnly() {
        TestHost host = new TestHost();
        // With no world and no server, every field, checkbox and the Accept button are inactive.
        Minecraft.getInstance().joinWorld(null, null);
        Screen screen = configScreen(250);
        List<Button> buttons = widgets(screen, Button.class);

        assertTrue(texts(render(screen, 0, 0)).contains("Open a world to change these settings"));
        assertTrue(widgets(screen, EditBox.class).stream().noneMatch(field -> field.active || field.isEditable()));
        assertTrue(widgets(screen, Checkbox.class).stream().noneMatch(checkbox -> checkbox.active));
        assertFalse(buttons.get(0).active);
        // A narrow window stacks Accept above Cancel.
        assertTrue(buttons.get(0).getX() == buttons.get(1).getX() && buttons.get(0).getY() < buttons.get(1).getY());

        // With a world but no integrated server, the screen shows the server-only message instead.
        Minecraft.getInstance().joinWorld(host.level, null);
        assertTrue(texts(render(configScreen(250), 0, 0)).contains("Server settings can only be changed on the server"));
    }
}

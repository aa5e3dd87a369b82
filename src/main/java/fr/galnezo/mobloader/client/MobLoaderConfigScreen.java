/*
 * Builds an in-game editor for the mod's config, holding every value as a draft until Accept is
 * pressed. Drafts are read once from Config, or from its defaults when the spec isn't loaded, and
 * shown as a scrolling list of number and checkbox rows. Each row's change callback stores the new
 * draft and calls refreshValidation. refreshValidation checks every number against its range,
 * enables Accept only when all are valid and an integrated server is running, and picks the status
 * line under the title. Accept parses the drafts on the client and hands the Config writes and the
 * save to the integrated server's task queue, while Cancel and Escape return to the parent screen
 * and drop the drafts.
 */
package fr.galnezo.mobloader.client;

import fr.galnezo.mobloader.Config;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;

public final class MobLoaderConfigScreen extends Screen
{
	private static final int HEADER_HEIGHT = 42;
	private static final int BUTTON_HEIGHT = 20;
	private static final int BUTTON_GAP = 6;
	private static final int SIDE_MARGIN = 12;
	private static final int MAX_CONTENT_WIDTH = 460;
	private static final int NORMAL_ROW_HEIGHT = 34;
	private static final int NARROW_ROW_HEIGHT = 46;

	private final Screen parent;
	/**
	 * Set by loadDraftsOnce so that rebuilding the widgets, which runs init again, keeps the
	 * user's unsaved edits instead of reloading them from Config.
	 */
	private boolean draftsLoaded;
	private boolean chunkLoading;
	private boolean spawnSimulation;
	private boolean debugLogging;
	/**
	 * Numeric drafts are kept as the raw text of their fields so invalid input can be shown and
	 * re-validated; they are parsed only on Accept.
	 */
	private String xpCapacityPerBlock;
	private String xpPerBottle;
	private String bottleConversionSpeed;
	private String mobDamage;
	private String maxActiveAreas;
	private ConfigList list;
	private Button acceptButton;
	private Button cancelButton;
	/**
	 * Status line drawn under the title; it starts empty and is set by refreshValidation at the
	 * end of every init.
	 */
	private Component validationMessage = Component.empty();

	public MobLoaderConfigScreen(Screen parent)
	{
		super(Component.translatable("config.mobloader.title"));
		this.parent = parent;
	}

	@Override
	protected void init()
	{
		this.loadDraftsOnce();

		// Below 330 pixels wide the two footer buttons are stacked, so the footer needs two button
		// heights plus the gap. For example, width 300 gives a footer of 20*2+6+22 = 68, while a
		// wide screen uses 20+22 = 42.
		boolean narrow = this.width < 330;
		int footerHeight = narrow ? BUTTON_HEIGHT * 2 + BUTTON_GAP + 22 : BUTTON_HEIGHT + 22;
		int listTop = HEADER_HEIGHT;
		// The list keeps at least one button height even on very short windows.
		int listHeight = Math.max(BUTTON_HEIGHT, this.height - HEADER_HEIGHT - footerHeight);
		// Content is clamped between 120 and 460 pixels and centered: at width 854 it is 460 wide
		// starting at x 197, and at width 300 it is 276 wide starting at x 12.
		int contentWidth = Math.min(MAX_CONTENT_WIDTH, Math.max(120, this.width - SIDE_MARGIN * 2));
		int listLeft = Math.max(0, (this.width - contentWidth) / 2);
		// Narrow rows are taller because NumberEntry puts the field below the label when its
		// content, the list's row width of contentWidth - 26, is under 330 wide.
		int rowHeight = contentWidth - 26 < 330 ? NARROW_ROW_HEIGHT : NORMAL_ROW_HEIGHT;
		// Computed once here and passed to every row, so the rows of a read-only screen are built
		// disabled.
		boolean editable = this.canEditServerConfig();

		// A fresh list replaces any previous one; its rows are seeded from the draft fields, not
		// from Config, so edits survive re-init.
		this.list = new ConfigList(this.minecraft, contentWidth, listHeight, listTop, listLeft, rowHeight);
		this.addNumberEntries(editable);
		this.addBooleanEntries(editable);
		this.addRenderableWidget(this.list);

		if (narrow)
		{
			int buttonWidth = Math.min(200, Math.max(80, this.width - SIDE_MARGIN * 2));
			int x = (this.width - buttonWidth) / 2;
			// In the stacked layout Accept sits at height - 52 and Cancel one button plus gap
			// below it at height - 26, which leaves 6 pixels at the bottom.
			int firstY = this.height - BUTTON_HEIGHT * 2 - BUTTON_GAP - 6;
			this.acceptButton = this.addRenderableWidget(Button.builder(Component.translatable("config.mobloader.accept"), button -> this.applyAndClose())
					.bounds(x, firstY, buttonWidth, BUTTON_HEIGHT)
					.build());
			this.cancelButton = this.addRenderableWidget(Button.builder(Component.translatable("config.mobloader.cancel"), button -> this.closeWithoutSaving())
					.bounds(x, firstY + BUTTON_HEIGHT + BUTTON_GAP, buttonWidth, BUTTON_HEIGHT)
					.build());
		}
		else
		{
			// In the side-by-side layout the buttons share at most 404 pixels, so each is (404 -
			// 6) / 2 = 199 wide with the gap between them.
			int totalWidth = Math.min(404, this.width - SIDE_MARGIN * 2);
			int buttonWidth = (totalWidth - BUTTON_GAP) / 2;
			int x = (this.width - totalWidth) / 2;
			int y = this.height - BUTTON_HEIGHT - 8;
			this.acceptButton = this.addRenderableWidget(Button.builder(Component.translatable("config.mobloader.accept"), button -> this.applyAndClose())
					.bounds(x, y, buttonWidth, BUTTON_HEIGHT)
					.build());
			this.cancelButton = this.addRenderableWidget(Button.builder(Component.translatable("config.mobloader.cancel"), button -> this.closeWithoutSaving())
					.bounds(x + buttonWidth + BUTTON_GAP, y, buttonWidth, BUTTON_HEIGHT)
					.build());
		}

		// Runs after the buttons exist so that Accept's active state and the status line match the
		// loaded drafts.
		this.refreshValidation();
	}

	/**
	 * Each row gets a setter that writes its text back into the matching draft field and a
	 * validator whose bounds must match those in refreshValidation. Changing a range here needs
	 * the same change there, or Accept could enable on values a row shows in red.
	 */
	private void addNumberEntries(boolean editable)
	{
		this.list.addConfigEntry(new NumberEntry(this,
				Component.translatable("config.mobloader.xp_capacity_per_block"),
				Component.translatable("config.mobloader.xp_capacity_per_block.tooltip"),
				this.xpCapacityPerBlock,
				value -> this.xpCapacityPerBlock = value,
				value -> validInt(value, 100, 100_000),
				editable));
		this.list.addConfigEntry(new NumberEntry(this,
				Component.translatable("config.mobloader.xp_per_bottle"),
				Component.translatable("config.mobloader.xp_per_bottle.tooltip"),
				this.xpPerBottle,
				value -> this.xpPerBottle = value,
				value -> validInt(value, 1, 1_000),
				editable));
		this.list.addConfigEntry(new NumberEntry(this,
				Component.translatable("config.mobloader.bottle_speed"),
				Component.translatable("config.mobloader.bottle_speed.tooltip"),
				this.bottleConversionSpeed,
				value -> this.bottleConversionSpeed = value,
				value -> validDouble(value, 0.1D, 10.0D),
				editable));
		this.list.addConfigEntry(new NumberEntry(this,
				Component.translatable("config.mobloader.mob_damage"),
				Component.translatable("config.mobloader.mob_damage.tooltip"),
				this.mobDamage,
				value -> this.mobDamage = value,
				value -> validDouble(value, 1.0D, 4.0D),
				editable));
		this.list.addConfigEntry(new NumberEntry(this,
				Component.translatable("config.mobloader.max_active_areas"),
				Component.translatable("config.mobloader.max_active_areas.tooltip"),
				this.maxActiveAreas,
				value -> this.maxActiveAreas = value,
				value -> validInt(value, 1, 10),
				editable));
	}

	private void addBooleanEntries(boolean editable)
	{
		this.list.addConfigEntry(new BooleanEntry(this,
				Component.translatable("config.mobloader.chunk_loading"),
				Component.translatable("config.mobloader.chunk_loading.tooltip"),
				this.chunkLoading,
				value -> this.chunkLoading = value,
				editable));
		this.list.addConfigEntry(new BooleanEntry(this,
				Component.translatable("config.mobloader.spawn_simulation"),
				Component.translatable("config.mobloader.spawn_simulation.tooltip"),
				this.spawnSimulation,
				value -> this.spawnSimulation = value,
				editable));
		this.list.addConfigEntry(new BooleanEntry(this,
				Component.translatable("config.mobloader.debug_logging"),
				Component.translatable("config.mobloader.debug_logging.tooltip"),
				this.debugLogging,
				value -> this.debugLogging = value,
				editable));
	}

	private void loadDraftsOnce()
	{
		if (this.draftsLoaded)
		{
			return;
		}

		// When the spec isn't loaded, get() is never called and the spec defaults are shown
		// instead.
		boolean loaded = Config.SPEC.isLoaded();
		this.xpCapacityPerBlock = Integer.toString(loaded ? Config.XP_CAPACITY_PER_BLOCK.get() : Config.XP_CAPACITY_PER_BLOCK.getDefault());
		this.xpPerBottle = Integer.toString(loaded ? Config.XP_PER_BOTTLE.get() : Config.XP_PER_BOTTLE.getDefault());
		// Doubles go through formatDouble so whole values show without a trailing .0.
		this.bottleConversionSpeed = formatDouble(loaded ? Config.BOTTLE_CONVERSION_SPEED.get() : Config.BOTTLE_CONVERSION_SPEED.getDefault());
		this.mobDamage = formatDouble(loaded ? Config.MOB_DAMAGE.get() : Config.MOB_DAMAGE.getDefault());
		this.maxActiveAreas = Integer.toString(loaded ? Config.MAX_ACTIVE_AREAS_PER_PLAYER.get() : Config.MAX_ACTIVE_AREAS_PER_PLAYER.getDefault());
		this.chunkLoading = loaded ? Config.CHUNK_LOADING_ENABLED.get() : Config.CHUNK_LOADING_ENABLED.getDefault();
		this.spawnSimulation = loaded ? Config.MOB_SPAWN_SIMULATION_ENABLED.get() : Config.MOB_SPAWN_SIMULATION_ENABLED.getDefault();
		this.debugLogging = loaded ? Config.DEBUG_SPAWN_LOGGING.get() : Config.DEBUG_SPAWN_LOGGING.getDefault();
		this.draftsLoaded = true;
	}

	private void refreshValidation()
	{
		// The first invalid field short-circuits the check; these bounds mirror the validators
		// given to the rows in addNumberEntries.
		boolean valid = validInt(this.xpCapacityPerBlock, 100, 100_000)
				&& validInt(this.xpPerBottle, 1, 1_000)
				&& validDouble(this.bottleConversionSpeed, 0.1D, 10.0D)
				&& validDouble(this.mobDamage, 1.0D, 4.0D)
				&& validInt(this.maxActiveAreas, 1, 10);
		boolean editable = this.canEditServerConfig();

		// Guards against a call before init has created the buttons.
		if (this.acceptButton != null)
		{
			this.acceptButton.active = editable && valid;
		}

		// Read-only takes precedence over invalid input. With a world open but no integrated
		// server the remote message is shown, and with no world at all the no-world message; only
		// an editable screen reports invalid values.
		if (!editable)
		{
			this.validationMessage = this.minecraft.level != null
					? Component.translatable("config.mobloader.read_only_remote")
					: Component.translatable("config.mobloader.read_only_no_world");
		}
		else if (!valid)
		{
			this.validationMessage = Component.translatable("config.mobloader.invalid_value");
		}
		else
		{
			this.validationMessage = Component.translatable("config.mobloader.current_world");
		}
	}

	private boolean canEditServerConfig()
	{
		// Editing needs both a loaded spec and an integrated server, so a client connected to a
		// remote server stays read-only.
		return Config.SPEC.isLoaded()
				&& this.minecraft.hasSingleplayerServer()
				&& this.minecraft.getSingleplayerServer() != null;
	}

	private void applyAndClose()
	{
		// Validation is rerun so a stale active flag can't let out-of-range text through. Past
		// this check, every Integer.parseInt and parseLocalizedDouble call below is known to
		// succeed.
		this.refreshValidation();
		if (this.acceptButton == null || !this.acceptButton.active)
		{
			return;
		}

		IntegratedServer server = this.minecraft.getSingleplayerServer();
		// This check also keeps server non-null for the execute call below.
		if (server == null || !Config.SPEC.isLoaded())
		{
			return;
		}

		// Values are parsed and copied into locals on the client thread, so the task below reads
		// no screen fields after the screen closes.
		int newXpCapacity = Integer.parseInt(this.xpCapacityPerBlock.trim());
		int newXpPerBottle = Integer.parseInt(this.xpPerBottle.trim());
		double newBottleSpeed = parseLocalizedDouble(this.bottleConversionSpeed);
		double newMobDamage = parseLocalizedDouble(this.mobDamage);
		int newMaxAreas = Integer.parseInt(this.maxActiveAreas.trim());
		boolean newChunkLoading = this.chunkLoading;
		boolean newSpawnSimulation = this.spawnSimulation;
		boolean newDebugLogging = this.debugLogging;

		// The sets and the save run as a task on the integrated server's thread; the screen closes
		// right away without waiting for them.
		server.execute(() ->
		{
			Config.XP_CAPACITY_PER_BLOCK.set(newXpCapacity);
			Config.XP_PER_BOTTLE.set(newXpPerBottle);
			Config.BOTTLE_CONVERSION_SPEED.set(newBottleSpeed);
			Config.MOB_DAMAGE.set(newMobDamage);
			Config.MAX_ACTIVE_AREAS_PER_PLAYER.set(newMaxAreas);
			Config.CHUNK_LOADING_ENABLED.set(newChunkLoading);
			Config.MOB_SPAWN_SIMULATION_ENABLED.set(newSpawnSimulation);
			Config.DEBUG_SPAWN_LOGGING.set(newDebugLogging);
			Config.SPEC.save();
		});
		this.minecraft.gui.setScreen(this.parent);
	}

	private void closeWithoutSaving()
	{
		this.minecraft.gui.setScreen(this.parent);
	}

	@Override
	public void onClose()
	{
		// Escape and other generic closes discard the drafts just like Cancel.
		this.closeWithoutSaving();
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick)
	{
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.centeredText(this.font, this.title, this.width / 2, 12, 0xFFFFFFFF);
		// The status line is grey while editable and orange when read-only.
		graphics.centeredText(this.font, this.validationMessage, this.width / 2, 27, this.canEditServerConfig() ? 0xFFAAAAAA : 0xFFFFAA00);
	}

	/**
	 * Any parse failure counts as invalid, including null (trim throws), blank or non-numeric
	 * text. For example, " 500 " passes 100..100000 and "99" does not.
	 */
	private static boolean validInt(String value, int min, int max)
	{
		try
		{
			int parsed = Integer.parseInt(value.trim());
			return parsed >= min && parsed <= max;
		}
		catch (RuntimeException ignored)
		{
			return false;
		}
	}

	private static boolean validDouble(String value, double min, double max)
	{
		try
		{
			double parsed = parseLocalizedDouble(value);
			// Rejects NaN and infinities. For example, "1,5" parses to 1.5 and passes 1.0..4.0,
			// while "0.05" fails 0.1..10.0.
			return Double.isFinite(parsed) && parsed >= min && parsed <= max;
		}
		catch (RuntimeException ignored)
		{
			return false;
		}
	}

	// Accepts a comma as decimal separator as well as a dot
	private static double parseLocalizedDouble(String value)
	{
		return Double.parseDouble(value.trim().replace(',', '.'));
	}

	private static String formatDouble(double value)
	{
		// Whole values print as integers, so 2.0 becomes "2" while 0.5 stays "0.5".
		if (value == Math.rint(value))
		{
			return Integer.toString((int) value);
		}

		return Double.toString(value);
	}

	/**
	 * Scrolling list whose rows all share the height chosen in init.
	 */
	private static final class ConfigList extends ContainerObjectSelectionList<ConfigEntry>
	{
		private final int rowWidth;
		private final int rowHeight;

		private ConfigList(Minecraft minecraft, int width, int height, int top, int left, int rowHeight)
		{
			super(minecraft, width, height, top, rowHeight);
			// Rows are 26 pixels narrower than the list, with a floor of 96, which is the width
			// the row-height test in init assumes.
			this.rowWidth = Math.max(96, width - 26);
			this.rowHeight = rowHeight;
			// Keeps rows anchored at the top instead of centered when they don't fill the list.
			this.centerListVertically = false;
			// Applies the horizontal offset, which the superclass constructor doesn't take.
			this.updateSizeAndPosition(width, height, left, top);
		}

		void addConfigEntry(ConfigEntry entry)
		{
			this.addEntry(entry, this.rowHeight);
		}

		@Override
		public int getRowWidth()
		{
			return this.rowWidth;
		}
	}

	private abstract static class ConfigEntry extends ContainerObjectSelectionList.Entry<ConfigEntry>
	{
		/**
		 * Gives rows access to the screen's font and to refreshValidation.
		 */
		protected final MobLoaderConfigScreen screen;

		private ConfigEntry(MobLoaderConfigScreen screen)
		{
			this.screen = screen;
		}
	}

	private static final class NumberEntry extends ConfigEntry
	{
		private final Component label;
		private final EditBox field;
		private final Predicate<String> validator;

		private NumberEntry(MobLoaderConfigScreen screen, Component label, Component tooltip, String initialValue, Consumer<String> draftSetter, Predicate<String> validator, boolean editable)
		{
			super(screen);
			this.label = label;
			this.validator = validator;
			// The 96-pixel width and the default position are only starting values; extractContent
			// resizes and places the field every frame.
			this.field = new EditBox(screen.font, 96, 20, label);
			this.field.setMaxLength(12);
			// The value is set before the responder is attached, so loading the initial text calls
			// neither the draft setter nor refreshValidation.
			this.field.setValue(initialValue);
			this.field.setEditable(editable);
			this.field.active = editable;
			this.field.setTooltip(Tooltip.create(tooltip));
			this.updateFieldColor(initialValue);
			// Each edit updates the draft, recolors the text and re-evaluates the whole screen, so
			// Accept follows every keystroke.
			this.field.setResponder(value ->
			{
				draftSetter.accept(value);
				this.updateFieldColor(value);
				screen.refreshValidation();
			});
		}

		private void updateFieldColor(String value)
		{
			// Light grey marks valid text and red marks invalid text.
			this.field.setTextColor(validator.test(value) ? 0xFFE0E0E0 : 0xFFFF5555);
		}

		@Override
		public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick)
		{
			int x = this.getContentX();
			int y = this.getContentY();
			int width = this.getContentWidth();
			// This is the same 330-pixel threshold that picks the taller row height in init.
			boolean narrow = width < 330;

			if (narrow)
			{
				// Narrow rows put the label on top and the field 18 pixels below it, between 60
				// and 120 pixels wide.
				graphics.text(this.screen.font, this.label, x + 2, y + 3, 0xFFFFFFFF, false);
				this.field.setX(x + 2);
				this.field.setY(y + 18);
				this.field.setWidth(Math.min(120, Math.max(60, width - 8)));
			}
			else
			{
				graphics.text(this.screen.font, this.label, x + 2, y + (this.getContentHeight() - 8) / 2, 0xFFFFFFFF, false);
				// Wide rows center the label vertically and right-align a field one third of the
				// row wide, clamped to 82..110, so a 434-wide row gets 110.
				int fieldWidth = Math.min(110, Math.max(82, width / 3));
				this.field.setWidth(fieldWidth);
				this.field.setX(x + width - fieldWidth - 4);
				this.field.setY(y + (this.getContentHeight() - 20) / 2);
			}

			this.field.extractRenderState(graphics, mouseX, mouseY, partialTick);
		}

		@Override
		public List<? extends GuiEventListener> children()
		{
			// Exposing the field here lets the list route mouse input, keyboard focus and
			// narration to it.
			return List.of(this.field);
		}

		@Override
		public List<? extends NarratableEntry> narratables()
		{
			return List.of(this.field);
		}
	}

	private static final class BooleanEntry extends ConfigEntry
	{
		private final Checkbox checkbox;

		private BooleanEntry(MobLoaderConfigScreen screen, Component label, Component tooltip, boolean initialValue, Consumer<Boolean> draftSetter, boolean editable)
		{
			super(screen);
			this.checkbox = Checkbox.builder(label, screen.font)
					.selected(initialValue)
					.onValueChange((checkbox, value) ->
					{
						draftSetter.accept(value);
						screen.refreshValidation();
					})
					.tooltip(Tooltip.create(tooltip))
					.maxWidth(400)
					.build();
			// An inactive checkbox can't be toggled, so on a read-only screen onValueChange never
			// fires.
			this.checkbox.active = editable;
		}

		@Override
		public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick)
		{
			int x = this.getContentX() + 2;
			// Centers the checkbox vertically in the row and refits its width to the row every
			// frame, with a minimum of 40.
			int y = this.getContentY() + Math.max(0, (this.getContentHeight() - this.checkbox.getHeight()) / 2);
			this.checkbox.setX(x);
			this.checkbox.setY(y);
			this.checkbox.adjustWidth(Math.max(40, this.getContentWidth() - 8), this.screen.font);
			this.checkbox.extractRenderState(graphics, mouseX, mouseY, partialTick);
		}

		@Override
		public List<? extends GuiEventListener> children()
		{
			return List.of(this.checkbox);
		}

		@Override
		public List<? extends NarratableEntry> narratables()
		{
			return List.of(this.checkbox);
		}
	}
}

/*
 * A settings screen that edits the visual style stored on the client profile. Style buttons switch
 * between the three looks. The custom style adds four colour targets, three HSV sliders writing
 * straight into the profile, a button-size control, a warm-map toggle and a reset. Most buttons
 * rebuild the widgets so check marks and labels refresh. Leaving through either bottom button, or
 * closing, saves the profile.
 */
package ngl.client;

import java.awt.Color;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ThemeScreen extends Screen {
    private final NglClient n;
    private final Screen parent;
    /**
     * 0 panel, 1 button, 2 border, 3 text. It is a field, so it survives rebuildWidgets.
     */
    private int target;
    /**
     * HSV of the selected target colour, shared by all three sliders.
     */
    private float hue, saturation, value;

    public ThemeScreen(NglClient n, Screen parent) { super(Component.literal("Estilos visuales")); this.n=n; this.parent=parent; }

    private int color() { return switch(target){case 0->n.profile.themePanel;case 1->n.profile.themeButton;case 2->n.profile.themeBorder;default->n.profile.themeText;}; }
    private void read() { float[] hsv=Color.RGBtoHSB(color()>>16&255,color()>>8&255,color()&255,null); hue=hsv[0]; saturation=hsv[1]; value=hsv[2]; }
    /**
     * Picker.applyValue calls only n.changed(), so dragging a slider does not reset NglRender.
     */
    private void changed() { n.changed(); NglRender.reset(); }

    @Override
    protected void init() {
        int x=width/2-150;
        String[] names={"Clásico","Atlas","Personalizado"};
        // i is copied into style so each lambda captures its own index.
        for(int i=0;i<3;i++) { int style=i; addRenderableWidget(Theme.button(Component.literal((n.profile.visualStyle==i?"✓ ":"")+names[i]), b -> { n.profile.visualStyle=style; changed(); rebuildWidgets(); }).bounds(x+i*102,32,98,20).build());}
        if(n.profile.visualStyle==2) {
            // Must run before the Pickers are created, since they take their starting positions
            // from these fields.
            read();
            String[] targets={"Fondo","Botones","Bordes","Texto"};
            // Brackets mark the current target. Switching rebuilds, and read then loads the new
            // target's HSV.
            for(int i=0;i<4;i++){int id=i;addRenderableWidget(Theme.button(Component.literal((target==i?"[":"")+targets[i]+(target==i?"]":"")), b->{target=id;rebuildWidgets();}).bounds(x+i*77,62,73,20).build());}
            for(int i=0;i<3;i++) addRenderableWidget(new Picker(x,88+i*24,300,i));
            // Steps of 0.05, kept between 0.8 and 1.1.
            addRenderableWidget(Theme.button(Component.literal("\u2212"), b->{n.profile.themeButtonSize=Math.max(0.8,n.profile.themeButtonSize-.05);changed();rebuildWidgets();}).bounds(x,164,26,20).build());
            addRenderableWidget(Theme.button(Component.literal("+"), b->{n.profile.themeButtonSize=Math.min(1.1,n.profile.themeButtonSize+.05);changed();rebuildWidgets();}).bounds(x+274,164,26,20).build());
            addRenderableWidget(Theme.button(Component.literal(n.profile.themeWarmMap?"Mapa: pergamino":"Mapa: colores naturales"), b->{n.profile.themeWarmMap=!n.profile.themeWarmMap;changed();rebuildWidgets();}).bounds(x,190,180,20).build());
            addRenderableWidget(Theme.button(Component.literal("Restaurar"), b->{n.profile.resetTheme();changed();rebuildWidgets();}).bounds(x+188,190,112,20).build());
        }
        // Saves first, then opens the HUD editor without returning here.
        addRenderableWidget(Theme.button(Component.literal("Distribución HUD"), b->{n.saveNow();minecraft.gui.setScreen(new HudEditor(n));}).bounds(x,height-28,146,20).build());
        addRenderableWidget(Theme.button(Component.literal("Guardar y volver"), b->onClose()).bounds(x+154,height-28,146,20).build());
    }

    private final class Picker extends AbstractSliderButton {
        private final int channel;
        /**
         * Channel 0 is hue, 1 saturation, 2 value; the slider starts at that field's current
         * value.
         */
        Picker(int x,int y,int w,int channel){super(x,y,w,20,Component.empty(),channel==0?ThemeScreen.this.hue:channel==1?ThemeScreen.this.saturation:ThemeScreen.this.value);this.channel=channel;updateMessage();}
        @Override protected void updateMessage(){setMessage(Component.literal(new String[]{"Tono","Intensidad","Claridad"}[channel]));}
        @Override protected void applyValue(){
            // The slider's own value field shadows the screen's, hence the qualified name.
            if(channel==0)hue=(float)value; else if(channel==1)saturation=(float)value; else ThemeScreen.this.value=(float)value;
            // HSBtoRGB sets the alpha byte to 255, so stored colours are opaque.
            int c=Color.HSBtoRGB(hue,saturation,ThemeScreen.this.value);
            switch(target){case 0->n.profile.themePanel=c;case 1->n.profile.themeButton=c;case 2->n.profile.themeBorder=c;case 3->n.profile.themeText=c;}
            n.changed();
        }
        @Override public void extractWidgetRenderState(GuiGraphicsExtractor g,int mx,int my,float t){
            // One column per pixel shows this channel's full range with the other two fixed.
            // Dividing by width-1 makes the last column 1.
            for(int i=0;i<width;i++){float v=(float)i/(width-1);int c=Color.HSBtoRGB(channel==0?v:hue,channel==1?v:saturation,channel==2?v:ThemeScreen.this.value);g.fill(getX()+i,getY(),getX()+i+1,getBottom(),c);} 
            // The knob is inset 4 pixels from each end.
            int kx=getX()+4+(int)(value*(width-8));g.fill(kx-2,getY(),kx+2,getBottom(),0xffffffff);g.centeredText(font,getMessage(),getX()+width/2,getY()+6,0xffffffff);handleCursor(g);}    
    }

    /**
     * The background and labels are drawn before super draws the widgets. The percentage label
     * sits between the two size buttons.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float t){g.fill(0,0,width,height,Theme.panel());g.centeredText(font,title,width/2,10,Theme.text());if(n.profile.visualStyle==2)g.centeredText(font,"Botones: "+Math.round(n.profile.themeButtonSize*100)+"%",width/2,170,Theme.text());else g.centeredText(font,n.profile.visualStyle==1?"Pergamino cálido, terreno y agua distinguibles":"Apariencia clásica de NGL",width/2,94,Theme.text());super.extractRenderState(g,mx,my,t);}    
    /**
     * Escape also lands here, so closing always saves before returning to parent.
     */
    @Override public void onClose(){n.saveNow();minecraft.gui.setScreen(parent);}    
    @Override public boolean isPauseScreen(){return false;}
}

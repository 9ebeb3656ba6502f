/*
 * Keeps the explored-map cache as 16×16-cell tiles per layer, holding colour, floor height,
 * ceiling data, a 4×4 detail grid per cell and seen/walked bits. Writes go through setCell,
 * detailCell and walked, which bump a global revision. Tiles loaded from disk arrive through
 * loaded and merge into what is in memory. Dirty tiles are handed out by drainDirty and saved by
 * write. read and readCompatible parse the current file layout, three older layouts and an older
 * directory. The resident map is capped at 2048 tiles, and dirty tiles evicted by that cap wait in
 * a queue until drained.
 */
package ngl.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import ngl.core.ExplorationMath;

public final class Atlas
{
    private long revision;
    public record Key(int x,int z,int layer){}
    /**
     * Cell i of a tile is (z mod 16)*16 + (x mod 16), and its detail colours are detail[i*16 ..
     * i*16+15]. bufferedOnly marks a tile created only by buffered writes, and bufferedChanges
     * marks buffered edits not yet promoted to dirty.
     */
    public static class Tile { final int[]color=new int[256],height=new int[256],ceilingColor=new int[256],ceilingHeight=new int[256],detail=new int[4096]; final BitSet seen=new BitSet(256),walked=new BitSet(256); boolean dirty,bufferedOnly,bufferedChanges; long revision; Tile copy(){var t=new Tile(); System.arraycopy(color,0,t.color,0,256); System.arraycopy(height,0,t.height,0,256); System.arraycopy(ceilingColor,0,t.ceilingColor,0,256); System.arraycopy(ceilingHeight,0,t.ceilingHeight,0,256); System.arraycopy(detail,0,t.detail,0,4096); t.seen.or(seen); t.walked.or(walked); return t;}}
    /**
     * tiles is in access order, so every get, put or computeIfAbsent moves a tile to the end and
     * trim removes the least recently touched tile. missing holds keys known to have no file on
     * disk.
     */
    private final LinkedHashMap<Key,Tile> tiles=new LinkedHashMap<>(32,.75f,true); private final Set<Key> missing=new HashSet<>(); private final ArrayDeque<Map.Entry<Key,Tile>> evicted=new ArrayDeque<>();
    public long revision(){return revision;}
    public void set(int x,int z,int layer,int argb,int floor){set(x,z,layer,argb,floor,0,0);}
    public void set(int x,int z,int layer,int argb,int floor,int ceilingArgb,int ceilingHeight){setCell(x,z,layer,argb,floor,ceilingArgb,ceilingHeight,false);}
    void setBuffered(int x,int z,int layer,int argb,int floor,int ceilingArgb,int ceilingHeight){setCell(x,z,layer,argb,floor,ceilingArgb,ceilingHeight,true);}
    private void setCell(int x,int z,int layer,int argb,int floor,int ceilingArgb,int ceilingHeight,boolean buffered)
    {
        // Tile keys use floorDiv, so negative coordinates map correctly: x=-1, z=17 gives tile
        // (-1,1) and cell index 1*16+15=31.
        var key=new Key(Math.floorDiv(x,16),Math.floorDiv(z,16),layer); if(!buffered) missing.remove(key);
        // When the map is full and 128 evicted tiles are still waiting to be saved, writes to
        // tiles that are not resident are dropped instead of forcing more evictions.
        if(!tiles.containsKey(key)&&tiles.size()>=2048&&evicted.size()>=128) return;
        var tile=tiles.computeIfAbsent(key,k->{var t=new Tile(); t.bufferedOnly=buffered; return t;});
        // A direct write promotes a tile holding buffered data, so the buffered cells are saved
        // along with it.
        if(!buffered&&(tile.bufferedOnly||tile.bufferedChanges)){tile.bufferedChanges=false;tile.bufferedOnly=false;tile.dirty=true;}
        // The revision changes only when something differs or the cell was unseen. A colour of 0
        // also wipes that cell's 16 detail values.
        int i=Math.floorMod(z,16)*16+Math.floorMod(x,16); if(!tile.seen.get(i)||tile.color[i]!=argb||tile.height[i]!=floor||tile.ceilingColor[i]!=ceilingArgb||tile.ceilingHeight[i]!=ceilingHeight){tile.color[i]=argb; if(argb==0) Arrays.fill(tile.detail,i*16,i*16+16,0); tile.height[i]=floor; tile.ceilingColor[i]=ceilingArgb; tile.ceilingHeight[i]=ceilingHeight; tile.seen.set(i); tile.dirty|=!buffered; tile.bufferedChanges|=buffered; tile.revision=++revision;}
        trim();
    }
    public void detail(int x,int z,int layer,int[] values){detailCell(x,z,layer,values,false);}
    void detailBuffered(int x,int z,int layer,int[] values){detailCell(x,z,layer,values,true);}
    private void detailCell(int x,int z,int layer,int[] values,boolean buffered)
    {
        // Detail writes need a resident tile and never create one.
        var t=tile(x,z,layer); if(t==null) return; int offset=(Math.floorMod(z,16)*16+Math.floorMod(x,16))*16;
        for(int i=0;i<16;i++) if(t.detail[offset+i]!=values[i]){t.detail[offset+i]=values[i]; t.dirty|=!buffered; t.bufferedChanges|=buffered; t.revision=++revision;}
    }
    /**
     * u and v are fractions within the cell, clamped to the 4×4 grid. For example, u=0.9 and v=0.1
     * select row 0, column 3. A detail value of 0 falls back to the cell's base colour.
     */
    public int detail(int x,int z,int layer,double u,double v){var t=tile(x,z,layer); if(t==null) return 0; int index=Math.floorMod(z,16)*16+Math.floorMod(x,16); if(!t.seen.get(index)) return 0; int c=t.detail[index*16+Math.clamp((int)(v*4),0,3)*4+Math.clamp((int)(u*4),0,3)]; return c==0?t.color[index]:c;}
    /**
     * Only cells already seen can be marked walked. Walking marks the tile dirty even if the cell
     * was already walked, which also promotes buffered data.
     */
    public void walked(int x,int z,int layer){var t=tile(x,z,layer); int i=Math.floorMod(z,16)*16+Math.floorMod(x,16); if(t==null||!t.seen.get(i))return; if(t.bufferedOnly||t.bufferedChanges){t.bufferedChanges=false;t.bufferedOnly=false;t.dirty=true;} missing.remove(new Key(Math.floorDiv(x,16),Math.floorDiv(z,16),layer)); if(t.walked.get(i))return; t.walked.set(i); t.dirty=true; t.revision=++revision;}
    /**
     * Clean tiles are simply dropped. Dirty ones are copied into the queue because the live object
     * leaves the map.
     */
    private void trim(){while(tiles.size()>2048){var e=tiles.entrySet().iterator().next(); if(e.getValue().dirty) evicted.add(Map.entry(e.getKey(),e.getValue().copy())); tiles.remove(e.getKey());}}
    Tile tile(int x,int z,int layer){return tiles.get(new Key(Math.floorDiv(x,16),Math.floorDiv(z,16),layer));}
    /**
     * Folds the revision of every tile overlapping the box [cx±hx, cz±hz] into a 31-based hash,
     * with 0 for absent tiles, so the result changes when any covered tile is edited, loaded or
     * evicted. The lookups also refresh those tiles' recency.
     */
    public long areaRevision(double cx,double cz,double hx,double hz,int layer){long hash=1; for(int tz=Math.floorDiv((int)Math.floor(cz-hz),16);tz<=Math.floorDiv((int)Math.floor(cz+hz),16);tz++)for(int tx=Math.floorDiv((int)Math.floor(cx-hx),16);tx<=Math.floorDiv((int)Math.floor(cx+hx),16);tx++){var t=tiles.get(new Key(tx,tz,layer)); hash=hash*31+(t==null?0:t.revision);} return hash;}
    public int color(int x,int z,int layer){var t=tile(x,z,layer);int i=Math.floorMod(z,16)*16+Math.floorMod(x,16);return t==null||!t.seen.get(i)?0:t.color[i];}
    public int height(int x,int z,int layer,int fallback){var t=tile(x,z,layer);int i=Math.floorMod(z,16)*16+Math.floorMod(x,16);return t==null||!t.seen.get(i)||t.color[i]==0?fallback:t.height[i];}
    public boolean canSample(){return evicted.size()<128;}
    public int residentTiles(){return tiles.size();}
    public int queuedTiles(){return evicted.size();}
    public int ceilingColor(int x,int z,int layer){var t=tile(x,z,layer);return t==null?0:t.ceilingColor[Math.floorMod(z,16)*16+Math.floorMod(x,16)];}
    public int ceilingHeight(int x,int z,int layer){var t=tile(x,z,layer);return t==null?0:t.ceilingHeight[Math.floorMod(z,16)*16+Math.floorMod(x,16)];}
    /**
     * Buffered-only tiles count as absent, so their disk data is still requested. Keys recorded as
     * missing count as known.
     */
    public boolean has(Key k){var t=tiles.get(k);return t!=null&&!t.bufferedOnly||missing.contains(k);}
    /**
     * A null tile means no file exists. The key is recorded unless a real tile is already
     * resident, and the set is cleared once it passes 4096 keys. For a resident tile, only cells
     * it has not seen are filled from disk, so in-memory data wins, and walked bits are unioned.
     * Each load stamps the tile with the new global revision.
     */
    public void loaded(Key key,Tile tile){revision++; if(tile==null){var present=tiles.get(key); if(present==null||present.bufferedOnly)missing.add(key); if(missing.size()>4096)missing.clear(); return;} var existing=tiles.get(key); if(existing!=null){existing.dirty|=tile.dirty; existing.bufferedOnly=false; existing.walked.or(tile.walked); for(int i=0;i<256;i++) if(!existing.seen.get(i)&&tile.seen.get(i)){existing.color[i]=tile.color[i];existing.height[i]=tile.height[i];existing.ceilingColor[i]=tile.ceilingColor[i];existing.ceilingHeight[i]=tile.ceilingHeight[i];System.arraycopy(tile.detail,i*16,existing.detail,i*16,16);existing.seen.set(i);} }else if(tiles.size()>=2048&&evicted.size()>=128)return;else tiles.put(key,tile); tiles.get(key).revision=revision; trim();}
    public Map<Key,Tile> drainDirty(int limit)
    {
        // Queued evictions are drained first, oldest first, then resident dirty tiles are copied
        // and marked clean, up to limit entries in total.
        var result=new LinkedHashMap<Key,Tile>(); while(!evicted.isEmpty()&&result.size()<limit){var e=evicted.remove(); result.put(e.getKey(),e.getValue());} for(var e:tiles.entrySet()) if(e.getValue().dirty&&result.size()<limit){result.put(e.getKey(),e.getValue().copy());e.getValue().dirty=false;} return result;
    }
    static Path file(Path root,Key key){return root.resolve(key.layer()+"_"+key.x()+"_"+key.z()+".nglt");}
    static void write(Path root,Key key,Tile source)throws IOException
    {
        Files.createDirectories(root);
        // Cells present on disk but unseen in source are copied into source before saving, so a
        // partial tile never erases saved data. This mutates the argument.
        var old=read(root,key); if(old!=null)for(int i=0;i<256;i++)if(!source.seen.get(i)&&old.seen.get(i)){source.seen.set(i);source.color[i]=old.color[i];source.height[i]=old.height[i];source.ceilingColor[i]=old.ceilingColor[i];source.ceilingHeight[i]=old.ceilingHeight[i];System.arraycopy(old.detail,i*16,source.detail,i*16,16);}
        if(old!=null)source.walked.or(old.walked);
        var path=file(root,key); var tmp=path.resolveSibling(path.getFileName()+".tmp");
        // Per cell: seen, walked, colour, height, ceiling colour, ceiling height and 16 detail
        // ints, giving 4 + 256*(2+16+64) = 20996 bytes.
        try(var out=new DataOutputStream(Files.newOutputStream(tmp))){out.writeInt(1313295412); for(int i=0;i<256;i++)
        {out.writeBoolean(source.seen.get(i));out.writeBoolean(source.walked.get(i));out.writeInt(source.color[i]);out.writeInt(source.height[i]);out.writeInt(source.ceilingColor[i]);out.writeInt(source.ceilingHeight[i]);for(int j=0;j<16;j++)out.writeInt(source.detail[i*16+j]);}}
        // Writing to a .tmp file and then renaming it keeps a reader from seeing a half-written
        // tile. The plain move is used only where atomic moves are unsupported.
        try{Files.move(tmp,path,StandardCopyOption.ATOMIC_MOVE,StandardCopyOption.REPLACE_EXISTING);}catch(AtomicMoveNotSupportedException e){Files.move(tmp,path,StandardCopyOption.REPLACE_EXISTING);}
    }
    /**
     * Falls back to the sibling "tiles" directory. For layers strictly between 999000 and 1001000,
     * the old layer is floorDiv(caveHeight(layer), 8), and cells whose height+1 is more than 4
     * from caveHeight are discarded. The result is marked dirty so it is saved under the new key.
     */
    static Tile readCompatible(Path root, Key key) throws IOException { var tile=read(root,key); if(tile!=null) return tile; boolean advanced=key.layer()!=Integer.MAX_VALUE&&key.layer()>999000&&key.layer()<1001000; int oldLayer=advanced?Math.floorDiv(ExplorationMath.caveHeight(key.layer()),8):key.layer(); tile=read(root.resolveSibling("tiles"),new Key(key.x(),key.z(),oldLayer)); if(tile==null)return null; if(advanced)for(int i=0;i<256;i++)if(Math.abs(tile.height[i]+1-ExplorationMath.caveHeight(key.layer()))>4)tile.seen.clear(i); tile.dirty=true; return tile;}
    /**
     * Returns null when no file exists and throws IOException for a bad length or marker.
     */
    static Tile read(Path root,Key key)throws IOException{var path=file(root,key); if(!Files.exists(path))return null;
        // Each known schema version has a fixed file length; reject anything else before parsing.
        if(Files.size(path)!=2308L&&Files.size(path)!=4356L&&Files.size(path)!=20740L&&Files.size(path)!=20996L)throw new IOException("Invalid tile length: "+path);
        Tile t=new Tile();
        // The four accepted markers, in ascending order, add fields per cell: seen, colour and
        // height (4+256*9=2308 bytes); then ceiling colour and height (4356); then 16 detail ints
        // (20740); then a walked flag (20996). The marker must agree with the file length.
        try(var in=new DataInputStream(Files.newInputStream(path))){int m=in.readInt(); if(m!=1313295409&&m!=1313295410&&m!=1313295411&&m!=1313295412)throw new IOException("Tile schema"); if(Files.size(path)!=(m==1313295409?2308:m==1313295410?4356:m==1313295411?20740:20996))throw new IOException("Tile schema/length mismatch"); for(int i=0;i<256;i++){if(in.readBoolean())t.seen.set(i); if(m==1313295412&&in.readBoolean())t.walked.set(i); t.color[i]=in.readInt();t.height[i]=in.readInt(); if(m!=1313295409){t.ceilingColor[i]=in.readInt();t.ceilingHeight[i]=in.readInt();if(m==1313295411||m==1313295412)for(int j=0;j<16;j++)t.detail[i*16+j]=in.readInt();}}}
        return t;
    }
}

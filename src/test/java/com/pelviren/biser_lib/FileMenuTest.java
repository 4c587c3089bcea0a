/*
 * Robolectric tests of the File menu: saving and reopening a game with its picture, name, score
 * and time, sharing through a chooser, writing and reading a tree with a missing child, and
 * continuing a game from GameData.
 */
package com.pelviren.biser_lib;

import static org.junit.Assert.*;

import com.pelviren.biser_free.R;

import PririRen.Motor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileMenuTest {
    MainLibActivity Main = App.start();
    MainHolder H = Main.MainHolder1;

    void menu(int Item) {
        App.menu(Main, R.id.buttonFile, Item);
    }

    /**
     * Opens the Save dialog, types Name unless it is null, which keeps the proposed name, and
     * confirms.
     */
    void save(String Name) {
        menu(R.id.itemSaveGame);
        AlertDialog D = (AlertDialog) ShadowDialog.getLatestDialog();
        if (Name != null) ((EditText) D.findViewById(R.id.editTextFileName)).setText(Name);
        D.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    @Test
    public void aSavedGameIsListedWithItsPictureAndOpensWithItsLeavesScoreAndTime() {
        Motor.BlockT[] Leaves = App.leaves(H);
        // Places the first 18 leaves by tapping them.
        for (int i = 0; i < 18; i++) App.tapLeaf(H, Leaves[i]);
        int Score = H.Game1.Points;
        // The holder is paused before the used time is forced to 42000 ms, which the reopened game
        // must show within 1000 ms.
        H.onPause();
        H.Game1.UsedTime = 42000;
        save("Mine");
        App.click(Main.findViewById(R.id.TopLayout), R.id.imageButtonNew);
        assertEquals(0, H.Game1.Points);

        menu(R.id.itemOpen);
        // The open list must hold just the one save, whose row text starts with its name and a
        // line break, and show its picture.
        ListView List = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewOpen2);
        assertEquals(1, List.getAdapter().getCount());
        android.view.View Row = List.getAdapter().getView(0, null, List);
        assertTrue(((TextView) Row.findViewById(R.id.textViewFileItem)).getText().toString().startsWith("Mine\n"));
        assertNotNull(((android.widget.ImageView) Row.findViewById(R.id.imageViewFileItem)).getDrawable());
        Shadows.shadowOf(List).performItemClick(0);
        App.idle();

        assertEquals(Score, H.Game1.Points);
        assertEquals(42000, H.Game1.UsedTime, 1000);
        Leaves = App.leaves(H);
        // Of the first 64 leaves, only the 18 tapped ones may have a filled map cell at their
        // position.
        for (int i = 0; i < 64; i++) assertEquals(i < 18, H.Game1.Map[(int) Leaves[i].Xr][(int) Leaves[i].Yr] != null);
        assertNotNull(Leaves[0].Block2Draw);
    }

    @Test
    public void twoSavesAreOfferedTwoNamesAndAnEmptyNameStillSaves() {
        // Two saves without a name get Game001 and Game002, each as a .beads game and a .png
        // picture; an empty name still writes ".beads".
        save(null);
        save(null);
        save("");
        File Games = new File(H.GetPath(), "Games");
        assertTrue(new File(Games, "Game001.beads").exists());
        assertTrue(new File(Games, "Game002.png").exists());
        assertTrue(new File(Games, ".beads").exists());
    }

    @Test
    public void shareWritesAGameThatOpensAndStartsTheChooser() {
        App.tapLeaf(H, App.leaves(H)[0]);
        menu(R.id.itemShare);
        Intent Chooser = Shadows.shadowOf(Main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, Chooser.getAction());
        // The chooser wraps the send intent, whose stream URI is the path of the written game.
        File Shared = new File(((Uri) ((Intent) Chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(Shared.exists());
        H.OpenGame(Shared.getParent(), Shared.getName());
        Motor.BlockT Leaf = App.leaves(H)[0];
        assertNotNull(H.Game1.Map[(int) Leaf.Xr][(int) Leaf.Yr]);
    }

    @Test
    public void aTreeWithAMissingChildReadsBackWithTheGapAndTheRestInPlace() throws Exception {
        Motor.BlockTree T = H.Game1.RandomTree1;
        // Checks that writer and reader agree on gaps: the removed grandchild must come back null,
        // and the last leaf, written after it, must keep its kind and exact position.
        T.RootBlock.ChildBlocks[0].ChildBlocks[1] = null;
        ByteArrayOutputStream Out = new ByteArrayOutputStream();
        T.WriteTree(Out);
        Motor.BlockTree Read = H.Motor1.new BlockTree(T.Depth, T.FigureSet);
        Read.TetList = T.TetList;
        Read.ReadTree(new ByteArrayInputStream(Out.toByteArray()));
        assertNull(Read.RootBlock.ChildBlocks[0].ChildBlocks[1]);
        Motor.BlockT Last = T.RootBlock.ChildBlocks[3].ChildBlocks[3].ChildBlocks[3];
        Motor.BlockT ReadLast = Read.RootBlock.ChildBlocks[3].ChildBlocks[3].ChildBlocks[3];
        assertEquals(Last.Kind, ReadLast.Kind);
        assertEquals(Last.Xr, ReadLast.Xr, 0);
        assertEquals(Last.Yr, ReadLast.Yr, 0);
    }

    @Test
    public void aGameContinuesFromItsDataWithItsPlacedLeaves() {
        Motor.BlockT Leaf = App.leaves(H)[0];
        App.tapLeaf(H, Leaf);
        // Continuing from GameData must use the given game tree object as is, take the score 7,
        // and show the already placed leaf.
        Motor.GameData Data = H.Motor1.new GameData();
        Data.RandomTree = H.Game1.RandomTree1;
        Data.GameTree = H.Game1.GameTree;
        Data.Score = 7;
        PririRen.Game Continued = new PririRen.Game(H, Data, H.Data1);
        assertSame(Data.GameTree, Continued.GameTree);
        assertEquals(7, Continued.Points);
        assertNotNull(Continued.Map[(int) Leaf.Xr][(int) Leaf.Yr]);
    }
}

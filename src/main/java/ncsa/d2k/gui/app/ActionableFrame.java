/*
 * An abstract application frame that turns toolbar buttons, menu items, tree selections and window
 * events into actions on the itinerary editor, and collects the models and visualizations that
 * running itineraries produce. handleMenuItem dispatches each menu item by identity to editors,
 * help viewers, printing, console and preference toggles. addModel and addVisualization serialize
 * a clone of each result to a numbered hidden temp file and show an icon keyed by that file's
 * path; the remove methods and windowClosing delete those files again. Palette tree selections
 * build info content on a background InfoContentThread. The shared tempFiles lock serializes
 * temp-file naming.
 */
package ncsa.d2k.gui.app;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;

import ncsa.d2k.classloader.ModulesClassLoader;
import ncsa.d2k.core.D2KErrorHandler;
import ncsa.d2k.core.agendalisteners.ModelListener;
import ncsa.d2k.core.agendalisteners.VisualizationListener;
import ncsa.d2k.core.modules.ModelModule;
import ncsa.d2k.core.modules.Module;
import ncsa.d2k.core.modules.RootModule;
import ncsa.d2k.core.modules.SystemModule;
import ncsa.d2k.core.modules.VisModule;
import ncsa.d2k.core.modules.agenda.AgendaManager;
import ncsa.d2k.core.modules.agenda.ItineraryModule;
import ncsa.d2k.gui.ApplicationInfoFrame;
import ncsa.d2k.gui.DragAndDropModules;
import ncsa.d2k.gui.JD2KFrame;
import ncsa.d2k.gui.app.actions.ClearModelsAction;
import ncsa.d2k.gui.app.actions.ClearVisAction;
import ncsa.d2k.gui.canvas.DeleteNodesAction;
import ncsa.d2k.gui.editors.module.ModuleRADFrame;
import ncsa.d2k.gui.editors.preferences.PreferencesEditorFrame;
import ncsa.d2k.gui.editors.proximities.NeighborhoodEditor;
import ncsa.d2k.gui.jumpupicons.ModelsIcon;
import ncsa.d2k.gui.jumpupicons.SaveModelsIcon;
import ncsa.d2k.gui.jumpupicons.SaveOutputsIcon;
import ncsa.d2k.preferences.UserPreferences;
import ncsa.d2k.util.GenerateDocs;
import ncsa.d2k.util.Utilities;
import ncsa.gui.HTMLViewer;
import ncsa.gui.ImageButton;
import ncsa.gui.ImageToggleButton;
import ncsa.gui.JumpToLinkListener;
import ncsa.gui.undoable.UndoableActionManager;

public abstract class ActionableFrame
extends AppFrame
implements WindowListener, VisualizationListener, ModelListener {

  /**
   * Tracks windowActivated and windowDeactivated events; starts true so a frame counts as active
   * before its first event arrives.
   */
  boolean activated = true;
  
  /**
   * Size given to every ModuleRADFrame that the New, Edit and Edit Selected Module items open.
   */
  private final Dimension MODRAD_SIZE = new Dimension(750, 520);
  /**
   * Set by Copy and passed to the agenda panel by Paste; Paste is only enabled after a copy
   * succeeds.
   */
  DragAndDropModules copiedModules = null;
  /**
   * Used only as a monitor so that concurrent addModel and addVisualization calls cannot choose
   * the same temp file name.
   */
  private final Object tempFiles = new Object();
  
  /**
   * Each constructor registers the frame as its own WindowListener; only the ItineraryModule
   * constructor also installs the menu bar from setupMenus.
   */
  public ActionableFrame () {
      addWindowListener(this);
  }
  
  public ActionableFrame( AgendaManager am)
  {
       super(am);
       addWindowListener(this);
   }

  public ActionableFrame(AgendaManager am, String name) {
      super(am, name);
      addWindowListener(this);
  }
  
  public ActionableFrame(ItineraryModule im, AgendaManager am) {
      super(im,am);
      setJMenuBar(setupMenus());
      addWindowListener(this);
  }

  /**
   * Reflects the last activation event, not whether the window is showing.
   */
  public boolean isActiveWindow () {
    return activated;
  }

  /**
   * Called by the agenda manager when a run finishes; the panel handles the end-of-run state.
   */
  public void agendaDone (AgendaManager am) {
    getAgendaPanel().executionComplete();
  }
  

  
  /**
   * Builds the seven toolbar buttons and wires each to this frame's action listener. Select,
   * fan-in and fan-out are toggle buttons with no disabled icon; select starts selected and
   * becomes the current mode. Save is created disabled, while load and reload get disabled icons
   * but stay enabled.
   */
  protected void setupBasicButtons() {
      ImageIcon normal = null;
      ImageIcon rollover = null;
      ImageIcon disabled = null;
      ImageIcon depressed = null;

      normal = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/arrow_norm.gif"));
      depressed = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/arrow_down.gif"));
      rollover = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/arrow_roll.gif"));
      select = new ImageToggleButton(normal, rollover, null, depressed);
      select.setToolTipText("Connect and move");
      select.addActionListener(this);
  
      normal = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/fanin_norm.gif"));
      depressed = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/fanin_down.gif"));
      rollover = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/fanin_roll.gif"));
      fanin = new ImageToggleButton(normal, rollover, null, depressed);
      fanin.setToolTipText("Queue multiple inputs");
      fanin.addActionListener(this);
  
      normal = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/fanout_norm.gif"));
      depressed = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/fanout_down.gif"));
      rollover = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/fanout_roll.gif"));
      fanout = new ImageToggleButton(normal, rollover, null, depressed);
      fanout.setToolTipText("Generate multiple outputs");
      fanout.addActionListener(this);
  
      select.setSelected(true);
      current = select;
  
      normal = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/annotate_norm.gif"));
      depressed = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/annotate_down.gif"));
      rollover = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/annotate_roll.gif"));
      annot = new ImageButton(normal, rollover, null, depressed);
      annot.setToolTipText("Edit annotation");
      annot.addActionListener(this);
  
      normal = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/save_norm.gif"));
      depressed = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/save_down.gif"));
      rollover = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/save_roll.gif"));
      disabled = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/save_unavailable.gif"));
      save = new ImageButton(normal, rollover, disabled, depressed);
      save.setToolTipText("Save itinerary");
      save.addActionListener(this);
      save.setEnabled(false);
  
      normal = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/load_norm.gif"));
      depressed = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/load_down.gif"));
      rollover = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/load_roll.gif"));
      disabled = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/load_unavailable.gif"));
      load = new ImageButton(normal, rollover, disabled, depressed);
      load.setToolTipText("Load itinerary");
      load.addActionListener(this);
  
      normal = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/reloadmod_norm.gif"));
      depressed = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/reloadmod_down.gif"));
      disabled = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/reloadmod_unavailable.gif"));
      rollover = new ImageIcon(Utilities.getImageFromKey("/images/new_toolbar/reloadmod_roll.gif"));
      reload = new ImageButton(normal, rollover, disabled, depressed);
      reload.setToolTipText("Reload module classes");
      reload.addActionListener(this);
  }

  /**
   * Pauses need no handling in this frame.
   */
  public void agendaPaused (AgendaManager am) {
  
  }
  
  /**
   * Dispatches on which menu field the item is, comparing references, so only the exact JMenuItem
   * instances built for this frame match.
   */
  protected void handleMenuItem (JMenuItem item) {
  
      if (item == miPublishModules) {
        try {
          new GenerateDocs(ModulesClassLoader.classLoader);
        } catch (Exception e) {
          D2KErrorHandler.showDialog("Could not publish modules.","Publish error.");
          e.printStackTrace();
        }
      }
  
      else if (item == miPrint) {
          PrinterJob pj = PrinterJob.getPrinterJob();
          pj.setPrintable(getAgendaPanel(),getAgendaPanel().getPageFormat(pj));
          if (pj.printDialog()) {
        try {
              pj.print();
        } catch (Exception e) {
                    e.printStackTrace();
                    D2KErrorHandler.showDialog(e, "Print error.");
        }
          }
      }
  
      else if(item == miQuit) {
        // Sends a closing event rather than exiting directly, so windowClosing decides whether to
        // delete temp files and exit or just dispose this frame.
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
      }
  
      else if(item == miPreferences) {
          JFrame prefs = new PreferencesEditorFrame("Preferences");
          Utilities.staggerWindow(prefs);
          prefs.setVisible(true);
      }
  
      else if (item == miCopy) {
       try {
        // If copying throws, the method returns before enabling Paste, so a failed copy leaves the
        // previous paste state unchanged.
        copiedModules = getAgendaPanel().copyModules();
       } catch (Exception e) {
        D2KErrorHandler.
           showDialog(e,
              "Can't copy the selected modules");
        return;
       }
       miPaste.setEnabled(true);
      }
  
      else if (item == miPaste) {
       getAgendaPanel().pasteModules(copiedModules);
      }
  
  
      else if(item == miAnnot) {
          showAnnotationEditor();
      }
  
      else if (item == miRun) {
        // The item's label toggles between running and aborting, so one menu item serves both
        // actions.
        if (miRun.getText() == "Run Itinerary") {
          runAgenda();
        } else
          abortRun();
      }
      else if (item == miEditProx) {
          showProximityEditor();
      }
  
      else if (item == miSaveConsole) {
          AppFrame.console.save();
      }
  
               else if(item == miClearConsole) {
                      AppFrame.console.clear();
                   }
  
       else if(item == miShowMachineUsage) {
         // Flips the stored preference first, then updates a running view to match: on shows the
         // machine overlay for the current agenda manager, off removes the overlay.
         UserPreferences.thisPreference.setShowRunstats(!UserPreferences.thisPreference.getShowRunstats());
         if (isRunning())
           if (UserPreferences.thisPreference.getShowRunstats())
             setupMachineVis(getAgendaPanel().getAgendaManager());
             else scroller.setOverlay(null);
      }
  
     else if(item == miSnapGrid) {
       // Flips the snap-to-grid preference; nothing is repainted because snapping affects only
       // later moves.
       if(UserPreferences.thisPreference.getSnapGrid()) {
         UserPreferences.thisPreference.setSnapGrid(false);
       }
       else {
         UserPreferences.thisPreference.setSnapGrid(true);
       }
     }
  
     else if(item == miShowGrid) {
       // Flips grid visibility and repaints the panel so the change shows at once.
       if(UserPreferences.thisPreference.getShowGrid()) {
         UserPreferences.thisPreference.setShowGrid(false);
        }
       else {
         UserPreferences.thisPreference.setShowGrid(true);
       }
         getAgendaPanel().repaint();
     }
  
     else if(item == miShowLegend) {
         getAgendaPanel().doLegend(miShowLegend);
     }
     else if(item == miNewModule) {
        ModuleRADFrame rf = new ModuleRADFrame(false, ModulesClassLoader.classLoader);
        rf.setSize(MODRAD_SIZE);
        Utilities.staggerWindow(rf);
        rf.setVisible(true);
     }
     else if(item == miEditModule) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Choose source file");
        // Starts the chooser in the configured source directory when one is set; otherwise the
        // chooser's default directory is used.
        if((UserPreferences.thisPreference != null) &&
           (UserPreferences.thisPreference.getSourcePath() != null)) {
          chooser.setCurrentDirectory(new File(UserPreferences.thisPreference.getSourcePath()));
        }
        // Shows directories so the user can navigate, plus files ending in .java or .jav;
        // everything else is hidden.
        FileFilter ff = new FileFilter () {
                public boolean accept(File f) {
                    if (f.isDirectory()) {
                      return true;
                    } else {
                      String name = f.getName();
                      if (name.endsWith(".java") || name.endsWith(".jav")) {
                        return true;
                      }
                    }
                  return false;
                }
                public String getDescription() {
                    return "Java source files only";
                }
        };
        chooser.setFileFilter(ff);
        int returnVal = chooser.showOpenDialog(null);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
          String sourcepath = chooser.getSelectedFile().getPath();
          try {
            ModuleRADFrame rf = new ModuleRADFrame(false, sourcepath, ModulesClassLoader.classLoader);
            rf.setSize(MODRAD_SIZE);
            Utilities.staggerWindow(rf);
            rf.setVisible(true);
          } catch(Exception e) {
              D2KErrorHandler.showDialog(e, "Bad Source Code File");
          }
        }
     }
     else if(item == miEditSelectedModule) {
      try {
          // Assumes the palette selection is a Class, which valueChanged ensures by enabling this
          // item only for Class nodes; any failure, including a failed cast, shows the load error
          // dialog.
          String filename = Utilities.getSourceFilename((Class)selectedObject);
          ModuleRADFrame rf = new ModuleRADFrame(false, filename, ModulesClassLoader.classLoader);
          rf.setSize(MODRAD_SIZE);
          Utilities.staggerWindow(rf);
          rf.setVisible(true);
      } catch (Exception e) {
          D2KErrorHandler.showDialog("Unable to load module.", "Error loading file.");
          e.printStackTrace();
      }
     }
     else if (item == miAbout) {
        new ApplicationInfoFrame();
     }
     else if (item == miHelp) {
        HTMLViewer viewer = null;
        // Turns the working directory into a file URL and appends the manual path; if that URL
        // cannot be formed, a relative path is used instead.
        String user_dir = System.getProperty("user.dir");
        File userDirFile = new File(user_dir);
        String docsDir;
        try {
            docsDir = userDirFile.toURL().toString() + "/doc/manual/";
        }
        catch (MalformedURLException mfue) {
            docsDir = "doc/manual/";
        }
        try {
            viewer = new HTMLViewer (docsDir);
            viewer.editorPane.addHyperlinkListener(new JumpToLinkListener(viewer));
            // A missing or unreadable main page aborts before any window is built.
            viewer.setURL(new URL(docsDir + "dataMining.html"));
        } catch (Exception e) {
            e.printStackTrace();
            D2KErrorHandler.showDialog("The help page could not be found at " +
                               docsDir + "dataMining.html",
                               "Help Not Found");
                return;
        }
        HTMLViewer toc = null;
        try {
            toc = new HTMLViewer (docsDir);
            // The contents pane's link listener is bound to the main viewer, not to the contents
            // pane itself.
            toc.editorPane.addHyperlinkListener(new JumpToLinkListener(viewer));
            toc.setURL(new URL(docsDir + "toc.html"));
        } catch (Exception e) {
            e.printStackTrace();
            D2KErrorHandler.showDialog("The help page could not be found at " +
                               docsDir + "toc.html",
                               "Help Not Found");
                return;
        }
        // The contents list sits on the left at a 210 pixel divider and the page on the right, in
        // a 1000 by 600 frame that is disposed on close.
        JSplitPane tmp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, toc, viewer);
        tmp.setDividerLocation(210);
        JFrame frame = new JFrame();
        frame.getContentPane().add("Center", tmp);
        frame.setSize(1000, 600);
        frame.setVisible(true);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      }
      else if (item == miFaq) {
        // Same working-directory URL scheme as Help, but shows a single FAQ page with no contents
        // pane.
        HTMLViewer viewer = null;
        String user_dir = System.getProperty("user.dir");
        File userDirFile = new File(user_dir);
        String faqDir;
        try {
            faqDir = userDirFile.toURL().toString() + "/doc/faq/";
        }
        catch (MalformedURLException mfue) {
            faqDir = "doc/faq/";
        }
        try {
            viewer = new HTMLViewer (faqDir);
            viewer.editorPane.addHyperlinkListener(new JumpToLinkListener(viewer));
            viewer.setURL(new URL(faqDir + "faq.html"));
        } catch (Exception e) {
            e.printStackTrace();
            D2KErrorHandler.showDialog("The faq page could not be found at " +
                               faqDir + "faq.html",
                               "FAQ Not Found");
                return;
        }
        JFrame frame = new JFrame();
        frame.getContentPane().add("Center", viewer);
        frame.setSize(700, 600);
        frame.setVisible(true);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      }
   }
  
  
  /**
   * The id is the temp file path used as the key in addModel. The saved model is cloned and
   * initialized so the caller gets its own fresh copy; if promptForSave returns null, null is
   * returned.
   */
  public ModelModule promptForModelSave(String id) {
    SaveModelsIcon smi = clearModelsAction.get(id);
    ModelModule mm = smi.promptForSave();
    if (mm != null) {
      mm = (ModelModule)mm.clone();
      mm.initModule();
      return mm;
    } else
      return null;
  }
  
  /**
   * Writes the module with Java serialization, replacing any file of that name. The finally block
   * closes the stream even when writing fails, and the IOException then reaches the caller.
   */
  private final File writeTempModuleFile(Module mod,
                                         String name)
   throws IOException {
    File out = new File(name);
    FileOutputStream ostream = new FileOutputStream(out);
    ObjectOutputStream modout = new ObjectOutputStream(ostream);
    try {
      modout.writeObject(mod);
      modout.flush();
    } finally {
      modout.close();
    }
    return out;
  }
  
  public void addModel(ModelModule mdl) {
  
    String name = mdl.getName();
  
    synchronized (tempFiles) {
      //See if a file with the specified filename exists.
      StringBuffer fileName = new StringBuffer(UserPreferences.thisPreference.getModelPath());
      fileName.append(File.separator);
      fileName.append(".mdl");
      int id = clearModelsAction.size();
      StringBuffer tempFileName = new StringBuffer(fileName.toString());
      tempFileName.append(id);
      File outFile = new File(tempFileName.toString());
      while (outFile.exists()) {
        id++;
        tempFileName = new StringBuffer(fileName.toString());
        tempFileName.append(id);
        outFile = new File(tempFileName.toString());
      }
      fileName = tempFileName;
      try {
        // Only the clone is written to disk, while the icon is built with the model that was
        // passed in.
        ModelModule mm = (ModelModule)mdl.clone();
        outFile = writeTempModuleFile(mm, fileName.toString());
  
        SaveModelsIcon micon = new SaveModelsIcon(this, mdl, name, fileName.toString());
        // The file path doubles as the icon's key, which removeModelsIcon and windowClosing use to
        // find and delete the file.
        clearModelsAction.put(fileName.toString(), micon);
  
        Container c = modelsFrame.getScrollable();
        c.add(micon);
        modelsFrame.repaint();
        // Revalidating the content pane lays the new icon out in the scrollable area.
        modelsFrame.getContentPane().validate();
      }
      catch (IOException e) {
        // On failure no icon is added, so the model is not listed.
        D2KErrorHandler.showDialog("The model could not be saved to a " +
                           "temporary file.  Check that your " +
                           "modules directory is writable.",
                           "Model error");
        e.printStackTrace();
      }
    }
  }
  
  /**
   * The id is the temp file path; the file is deleted before the icon is removed from the map and
   * from the models panel.
   */
  public void removeModelsIcon(String id) {
      new File(id).delete();
      ModelsIcon micon = clearModelsAction.remove(id);
  
      Container c = modelsFrame.getScrollable();
      c.remove(micon);
      modelsFrame.repaint();
      modelsFrame.getContentPane().validate();
   }
  
  public void addVisualization(VisModule vis) {
  
    String name = vis.getAlias();
  
    synchronized (tempFiles) {
    // Same naming scheme as addModel, using the visualization directory and a ".vis" prefix
    // counted from the stored visualizations.
    StringBuffer fileName = new StringBuffer(UserPreferences.thisPreference.getVisPath());
    fileName.append(File.separator);
    fileName.append(".vis");
  
    int id = clearVisAction.size();
    StringBuffer tempFileName = new StringBuffer(fileName.toString());
    tempFileName.append(id);
    File outFile = new File(tempFileName.toString());
    while (outFile.exists()) {
      id++;
      tempFileName = new StringBuffer(fileName.toString());
      tempFileName.append(id);
      outFile = new File(tempFileName.toString());
    }
    fileName = tempFileName;
    try {
      // The clone is both written to disk and handed to the icon together with the written file.
      VisModule vm = (VisModule)vis.clone();
      outFile = writeTempModuleFile(vm, fileName.toString());
  
      SaveOutputsIcon visicon = new SaveOutputsIcon(this, name, outFile, vm, fileName.toString());
      clearVisAction.put(fileName.toString(), visicon);
  
      Container c = outputsFrame.getScrollable();
  
      c.add(visicon);
      outputsFrame.repaint();
      outputsFrame.getContentPane().validate();
  
    }
    catch (IOException e) {
      // A visualization that cannot be written gets no icon; the failure is only printed.
      System.out.println("The VisModule was not serializable.  " +
                         "Displaying the UserView.");
      e.printStackTrace();
    }
    }
  }
  
  /**
      Removes an icon for a visualization.
      @param visid the name of the file holding the visualization.
  */
  public void removeVisIcon(String visid) {
    // Deletes the temp file first, then drops the icon from the map and from the outputs panel.
    new File(visid).delete();
    SaveOutputsIcon vicon = clearVisAction.remove(visid);
    Container cv = outputsFrame.getScrollable();
    cv.remove(vicon);
    outputsFrame.repaint();
    outputsFrame.getContentPane().validate();
  }
  
  
     /* Returns a information content object for the given info item based on its type */
   final SystemModule createInfoContent (Object item) {
          // A Class is instantiated through its no-argument constructor and initialized; any
          // failure, including a cast failure, yields null.
          if (item instanceof Class) {
                try {
              SystemModule m = (RootModule)((Class)item).newInstance();
              m.initModule();
                    return m;
                } catch (Exception e) {
                    return null;
                }
          } else if (item instanceof ModelModule) {
                // Models are cloned before initialization so the original object is left as it
                // was; the general Module branch below initializes the given object itself.
                ModelModule m = (ModelModule)((ModelModule)item).clone();
                m.initModule();
                return m;
          } else if (item instanceof Module) {
                SystemModule m = (SystemModule)item;
                m.initModule();
                return m;
          } else if (item instanceof File) {
        File f = (File)item;
        // A file that no longer exists yields null without trying to load it; otherwise it is
        // loaded as an itinerary with the module class loader.
        if (!f.exists()) return null;
        try {
          AgendaManager am = new AgendaManager (f, ModulesClassLoader.classLoader);
          return am.getAgendaAsItineraryModule ();
        }
                catch (Exception e) {
          System.out.println("The file " + f + " could not be found.");
          e.printStackTrace();
                    return null;
        }
      }
      // Any other item type has no info content.
      return null;
  }
  
  private void showProximityEditor() {
  
    // The editor works on this frame's agenda manager and panel, and listens to its own frame's
    // window events.
    JFrame proxFrame = new JD2KFrame("Proximity Editor");
      NeighborhoodEditor pep = new NeighborhoodEditor(getAgendaPanel().getAgendaManager(), getAgendaPanel());
      proxFrame.addWindowListener(pep);
      proxFrame.getContentPane().add(pep, "Center");
  
      proxFrame.setSize(600,300);
      proxFrame.setVisible(true);
  }
  
  /**
   * Disables Edit Selected Module and clears every selected row of the palette tree.
   */
  private void removeModuleTreeSelection () {
    miEditSelectedModule.setEnabled(false);
    JTree tree = modulePalette.getTree();
    tree.removeSelectionRows(tree.getSelectionRows());
  }
  
  /**
   * Records the selection, then decides whether to build info content. Classes enable Edit
   * Selected Module. Anything else clears the tree selection first, then stops for directories and
   * for files not ending in .zip or .itn. Clearing the selection fires another event with no
   * selected node, which returns at the null check, so selectedObject still holds this item.
   */
  public void valueChanged(TreeSelectionEvent e) {
     JTree tree = (JTree)e.getSource();
     DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
     if (node == null) return;
     Object itm = node.getUserObject();
     selectedObject = itm;
     if (itm instanceof Class)
     {
          miEditSelectedModule.setEnabled(true);
     } else {
          removeModuleTreeSelection ();
          if ((itm instanceof File) &&
                 (((File)itm).isDirectory())) {
        return;
           }
          if (itm instanceof File) {
              File fl = (File)itm;
              String filen = fl.getName();
              if (! (filen.endsWith(".zip") || filen.endsWith(".itn")))
                 return;
          }
     }
     // load the info content for the selection in the background
     new InfoContentThread(this, "SetInfoContent", itm).start();
  }
  
  /////////////////////////////////////////////////////////////////////////////////////////////////
  ////// WINDOW LISTENER METHODS
  public void windowClosing (WindowEvent e) {
  
      // When AppFrame.windows is empty, the temp files behind every model and visualization icon
      // are deleted before the process exits; otherwise only the window that sent the event is
      // disposed.
      if (AppFrame.windows.size() == 0) {
  
    Iterator i = clearModelsAction.keySet().iterator();
          while(i.hasNext()) {
            new File((String)i.next()).delete();
          }
          i = clearVisAction.keySet().iterator();
          while(i.hasNext()) {
            new File((String)i.next()).delete();
          }
          System.runFinalization();
          System.exit(0);
      } else {
          Object src = e.getSource();
          if (src instanceof Frame) {
              Frame window = (Frame) src;
              window.dispose();
          }
      }
   }
  
  /**
   * True only when the console preference is on, a console exists, and walking up its parent chain
   * reaches this frame.
   */
  private boolean hasConsole () {
   if (!UserPreferences.thisPreference.getUseConsole()) return false;
   if (AppFrame.console == null) return false;
   Container p = AppFrame.console.getParent();
   while (p!= null    &&
          p != this) p = p.getParent ();
   if (p == null) return false;
   return true;
  }
  
  public void windowOpened (WindowEvent e) {
  }

  /**
   * If the console is on this window, hands it to the last remaining window.
   */
  public void windowClosed(WindowEvent e) {
   // Moves the console to the last frame in AppFrame.windows, so at least one frame must remain in
   // that list when this runs.
   if (AppFrame.console != null && hasConsole()) {
            AppFrame af = (AppFrame)AppFrame.windows.get(AppFrame.windows.size()-1);
            af.resetConsole();
   }
  }
  
  public void windowIconified   (WindowEvent e) {
  }
  
  public void windowDeiconified (WindowEvent e) {
  }
  
  public void windowActivated   (WindowEvent e) {
  	activated = true;
  }
  
  public void windowDeactivated (WindowEvent e) {
  	activated = false;
  }
  
  /**
   * The clear-models and clear-visualizations actions are created only once and kept across later
   * calls. Any existing delete item is replaced by one bound to the panel's current
   * DeleteNodesAction, with Ctrl+D, starting disabled, at position 3 of the edit menu. That action
   * then reports its undoable edits to the frame's undo manager.
   */
  protected void setupUndoManager() {
      UndoableActionManager manager = getNewUndoableActionManager();
      if (clearModelsAction == null) {
        clearModelsAction = new ClearModelsAction(this);
        clearVisAction = new ClearVisAction(this);
      }
      manager.setRedoMenuItem(miRedo);
      manager.setUndoMenuItem(miUndo);
      if (editMenu != null) {
          editMenu.remove(miClear);
      }
      DeleteNodesAction dna = getAgendaPanel().getDeleteNodesAction();
      miClear = new JMenuItem(dna);
      miClear.setAccelerator(
                             KeyStroke.getKeyStroke(
                                                    KeyEvent.VK_D,
                                                    InputEvent.CTRL_MASK, false));
      miClear.setEnabled(false);
      if (editMenu != null) {
          editMenu.insert(miClear, 3);
      }
      dna.addUndoableActionListener(getUndoableActionManager());
  }

  /** Builds the info content for an item and shows it in the frame.
   */
  static final class InfoContentThread extends Thread {
    /**
     * Fixed at construction; run reads both fields on the worker thread.
     */
    final ActionableFrame frame;
    private final Object item;

    /**
     * @param frame  The actionable frame whose info content is set.
     * @param name   The name of the thread.
     * @param o      The item to build the info content for.
     */
    InfoContentThread(ActionableFrame frame, String name, Object o) {
      super(name);
      this.frame = frame;
      this.item = o;
    }

    /**
     * Runs createInfoContent off the event thread, because instantiating a module or loading an
     * itinerary file may take time, and leaves the info content unchanged when it returns null.
     */
    public void run() {
      SystemModule mip = frame.createInfoContent(this.item);
      if (mip != null) {
        frame.setInfoContent(mip);
      }
    }
  }
}

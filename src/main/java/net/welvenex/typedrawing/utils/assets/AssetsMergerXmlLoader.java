/*
 * Reads the asset list from merger.xml once and sorts each file path into a fonts or colors
 * structure, keyed by its package directory. The single instance is built on the first getInstance
 * call, whose context supplies the assets. Later calls return it, and parsing happens only in the
 * constructor. Parse or read errors are printed, and the structures keep whatever was added before
 * the failure.
 */
package net.welvenex.typedrawing.utils.assets;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AssetsMergerXmlLoader {

    private static AssetsMergerXmlLoader instance;

    private AssetsDirectoryStructure colorsDirectoryStructure = new AssetsDirectoryStructure();
    private AssetsDirectoryStructure fontsDirectoryStructure = new AssetsDirectoryStructure();

    /**
     * The context is used only on the first call; later contexts are ignored.
     */
    public static AssetsMergerXmlLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AssetsMergerXmlLoader(context);
        }
        return instance;
    }

    private AssetsMergerXmlLoader(Context context) {
        AssetManager assetManager = context.getAssets();
        // The stream is closed after parsing, whether or not it succeeds.
        try (InputStream inputStream = assetManager.open("merger.xml")) {
            parse(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public AssetsDirectoryStructure getColorsDirectoryStructure() {
        return colorsDirectoryStructure;
    }

    public AssetsDirectoryStructure getFontsDirectoryStructure() {
        return fontsDirectoryStructure;
    }

    void parse(InputStream inputStream) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(inputStream);
            // Only the first merger element is read.
            NodeList items = doc.getElementsByTagName("merger");

            Node mergerNode = items.item(0);
            NodeList dataSetNodeList = mergerNode.getChildNodes();
            // Text nodes between elements are children too; they have no child nodes, so they are
            // skipped by the null check below.
            for(int i=0;i<dataSetNodeList.getLength();i++) {
                Node dataSetNode = dataSetNodeList.item(i);
                if (dataSetNode == null)
                    continue;
                Node sourceNode = dataSetNode.getFirstChild();
                if (sourceNode == null)
                    continue;
                NodeList fileNodeList = sourceNode.getChildNodes();
                for (int j=0; j < fileNodeList.getLength(); j++) {
                    Node fileNode = fileNodeList.item(j);
                    // Only "file" elements count; each must carry a name attribute.
                    if (fileNode.getNodeName().equals("file")) {
                        String fileName = fileNode.getAttributes().getNamedItem("name").getNodeValue();
                        if (fileName.contains("TypeDrawing/fonts")) {
                            // Example: "TypeDrawing/colors/basic_randomcolor/color1.txt" splits
                            // into four parts, and part 2, "basic_randomcolor", becomes the
                            // package key.
                            String[] splitArray = fileName.split("/");
                            fontsDirectoryStructure.addFile(splitArray[2], fileName);
                        } else if (fileName.contains("TypeDrawing/colors")) {
                            String[] splitArray = fileName.split("/");
                            colorsDirectoryStructure.addFile(splitArray[2], fileName);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }
}

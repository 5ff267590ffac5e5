package oco.traitement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import oco.FormatControl;
import oco.erreur.RessourceException;

public class OperationFichier {
    
    /**
     * Method qui charge le fichier dans un stream 
     * @param fileName nom du fichier 
     * @return le stream
     * @throws RessourceException  déclenchée si le nom du fichier n'existe pas.
     * Les erreurs suivants sont détectées :
     * error11 si le nom du fichier est non trouvée.
     */
    public static InputStream chargerFichier(String fileName) throws RessourceException {
        InputStream is = null;
        if (fileName == null)
        {
            // A null name is reported as error11 with a null argument before any lookup is made.
            FormatControl.report.addAppError(ConstantesProperties.error11, fileName);
            throw new RessourceException();
        }
        else
        {
	        File f = null;
	        try {
	            f = new File(fileName);
	            if (f.exists()) {
	            	is = new FileInputStream(f);
	            } 
	            else
	            	is = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
	            
	            
	        } catch (FileNotFoundException e) {
	        	
	            FormatControl.report.addAppError(ConstantesProperties.error11, fileName);
	            throw new RessourceException();
	        }
	        // getResourceAsStream returns null instead of throwing, so a missing resource is
	        // caught here.
	        if (is == null)
	        {
	            FormatControl.report.addAppError(ConstantesProperties.error11, fileName);
	            throw new RessourceException();
	        }
        }
        return is;
    }
    
    /**
     * Charge le fichier contenant les erreurs, attributes etc... 
     * @param fileName nom du fichier
     * @return un objet de type Properties.
     * @throws RessourceException déclenchée si le nom du fichier n'existe pas.
     * Les erreurs suivants sont détectées :
     * error11 si le nom du fichier est non trouvée.
     */
    public static Properties chargerFichierProperties(String fileName) throws RessourceException {
		Properties properties = new Properties();
		// Failures to find the file throw before load, so error11 covers both a missing file and
		// an unreadable one. The stream is closed once loaded.
		try (InputStream is = chargerFichier(fileName)) {
			properties.load(is);
		} catch (IOException e) {
			FormatControl.report.addAppError(ConstantesProperties.error11, fileName);
	        throw new RessourceException();
		}
		return properties;
	}
    
    /**
     * Récupère la liste des fichiers de directory incluant l'extension
     * @param directory nom du répertoire
     * @param extension nom de l'extention 
     * @return la list de fichiers
     * @throws RessourceException déclenchée si le nom du répertoire n'existe pas.
     * Les erreurs suivants sont détectées :
     * error12 si le nom du répertoire est non trouvée.
     */
    public static List<File> recupererDesFichiers(String directory, String extension) throws RessourceException {
        List<File> retour = new ArrayList<File>();
        if (directory == null) {
        	FormatControl.report.addAppError(ConstantesProperties.error12, directory);
            throw new RessourceException();
        } else {
            File fileDirectory = new File(directory);
            if (fileDirectory.exists()) {
                File[] lst = fileDirectory.listFiles();
                for (int i = 0; i < lst.length; i++) {
                    // Suffix match is case-sensitive and includes whatever the caller passes, e.g.
                    // ".xml". Subdirectories are skipped.
                    if (lst[i].isFile() && lst[i].getName().endsWith(extension))
                        retour.add(lst[i]);
                }
            } else {
                FormatControl.report.addAppError(ConstantesProperties.error12, directory);
                throw new RessourceException();
            }
            // Sorting by path gives a stable order across platforms, since listFiles order is
            // unspecified.
            Collections.sort(retour, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    return file1.getPath().compareTo(file2.getPath());
                }
            });
        }
        return retour;
    }

    /**
     * Récupère le fichier de directory portant le nom fileName
     * @param directory nom du répertoire
     * @param fileName nom du fichier recherché
     * @return le fichier, ou null s'il n'est pas trouvé
     * @throws RessourceException déclenchée si le nom du répertoire n'existe pas.
     * Les erreurs suivants sont détectées :
     * error12 si le nom du répertoire est non trouvée.
     */
    public static File recupererUnFichier(String directory, String fileName) throws RessourceException {
    	File file = null;
        if (directory == null) {
        	FormatControl.report.addAppError(ConstantesProperties.error12, directory);
            throw new RessourceException();
        } else {
            File fileDirectory = new File(directory);
            if (fileDirectory.exists()) {
                File[] lst = fileDirectory.listFiles();
                // Exact, case-sensitive name match. If nothing matches the method returns null and
                // no error is reported.
                for (int i = 0; i < lst.length; i++) {
                    if (lst[i].isFile() && lst[i].getName().equals(fileName))
                        file = lst[i];
                }
            } else {
                FormatControl.report.addAppError(ConstantesProperties.error12, directory);
                throw new RessourceException();
            }
        }
        return file;
    }


    

}

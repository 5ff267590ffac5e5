package oco.regles;

import java.util.Iterator;
import java.util.List;

import oco.erreur.MessageErrorManager;
import oco.structure.ElementStructure;
import oco.traitement.CoNetcdfFile;
import oco.traitement.ConstantesProperties;

/************************************************************************************************************
* <p>
* La classe Mandatory
* </p>
* 
* <p>
* Recois le nom des diferents elements à verifier individuellement.
* </p>
*
*
***********************************************************************************************************/
public class Mandatory extends Regle {


	/** construit une nouvelle instance de cette classe */
	public Mandatory(CoNetcdfFile p_file, MessageErrorManager p_report, String p_errorLevel) {
		super(p_file, p_report, p_errorLevel);
		netcdfDatas.put("DIMENSION", netcdfFile.retournerDimensions());
		netcdfDatas.put("VARIABLE", netcdfFile.retournerVariables());
		netcdfDatas.put("ATTRIBUTE", netcdfFile.retournerGlobalAttributes());
	}
	
	/**
	 * The order of datas is dimensions, global attributes, variables. This differs from NoOther,
	 * where it is dimensions, attributes, variables.
	 */
	public Mandatory(CoNetcdfFile p_file, List<List<? extends ElementStructure>> datas, MessageErrorManager p_report, String p_errorLevel) {
    super(p_file, p_report, p_errorLevel);
    netcdfDatas.put("DIMENSION", datas.get(0));
    netcdfDatas.put("ATTRIBUTE", datas.get(1));
    netcdfDatas.put("VARIABLE", datas.get(2));
  }
	
	
	/**
	 * Effectue le controle MANDATORY sur l'ensemble des elements de la configuration. 
	 * Les options d'erreur peuvent etre definies au niveau de l'element ou au
	 * niveau de la regle, l'option d'erreur de l'element prime sur le niveau de la regle.
	 *
	 * Le processus ce deroule comme suit:
	 * 
	 * 1) boucle sur les elements de la configuration 
	 * 2) trouver est execute sur l'element avec les donnees netcdf de son type
	 *    et remplit la liste a afficher
	 * 3) manageErrorMessages est executee avec le niveau d'erreur retenu
	 * 
	 * see also trouver
	 * 			   
	 */
	@Override
	public void executerRegles(){
		Iterator<ElementStructure> iterElem = ruleElements.iterator();
		while (iterElem.hasNext()){
			ElementStructure elemRegle = iterElem.next();
			elemRegle.elementBlocLevel=ruleBlocLevel;
			// An element type with no loaded list gets null, and trouver receives it as is.
			List<? extends ElementStructure> netcdfList=netcdfDatas.get(elemRegle.toString());
			List<oco.erreur.Error> lstErreur =elemRegle.trouver(netcdfList, ruleBlocLevel);
			String errorLevel=null;
			if(elemRegle.elementErrorLevel!=null)
		    {
			  errorLevel=elemRegle.elementErrorLevel;
		    }
		    else if(ruleErrorLevel!=null)
		    {
		      errorLevel=ruleErrorLevel;
		    }
			
			// Messages are handled once per element, so each element can use its own error level.
			manageErrorMessages(lstErreur,errorLevel);
		}
	}


	//Recupere le message propriete selon le code erreur
	@Override
	protected String recupererMessageErreur(int codeErreur){
		String messProperties = null;
		switch(codeErreur){
			case(3):
				messProperties = ConstantesProperties.mandatoryRule1;
				break;
			case(4):
				messProperties = ConstantesProperties.mandatoryRule2;
				break;
			case(5):
				messProperties = ConstantesProperties.mandatoryRule3;
				break;
			case(7):
				messProperties = ConstantesProperties.mandatoryRule4;
				break;
			case(8):
				messProperties = ConstantesProperties.mandatoryRule5;
				break;
			case(10):
				messProperties = ConstantesProperties.mandatoryRule7;
				break;
			case(11):
				messProperties = ConstantesProperties.mandatoryRule9;
				break;
			case(12):
				messProperties = ConstantesProperties.mandatoryRule6;
				break;
			case(13):
				messProperties = ConstantesProperties.mandatoryRule12;
				break;
			case(14):
				messProperties = ConstantesProperties.mandatoryRule10;
				break;
			case(15):
				messProperties = ConstantesProperties.mandatoryRule8;
				break;
			case(16):
				messProperties = ConstantesProperties.mandatoryRule11;
				break;
			case(17):
				messProperties = ConstantesProperties.mandatoryRule13;
				break;
			case(18):
				messProperties = ConstantesProperties.mandatoryRule14;
				break;
			case(19):
				messProperties = ConstantesProperties.mandatoryRule15;
				break;
			case(20):
				messProperties = ConstantesProperties.mandatoryRule17;
				break;
			case(21):
				messProperties = ConstantesProperties.mandatoryRule16;
				break;
			case(22):
				messProperties = ConstantesProperties.mandatoryRule18;
				break;
			case(26):
				messProperties = ConstantesProperties.nootherRule4;
				break;
		}
		return messProperties;
	}



}

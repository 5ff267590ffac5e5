package oco.regles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oco.erreur.MessageErrorManager;
import oco.structure.CoVariable;
import oco.structure.ElementStructure;
import oco.traitement.CoNetcdfFile;
import oco.traitement.ConstantesProperties;

/************************************************************************************************************
 * <p>
 * La classe AtLeast
 * </p>
 * 
  * <p>
 * Recois le nom des elements à verifier (variables) dont au moins un doit
 * etre present dans le fichier netcdf
 * </p>
 *
 * 
 ************************************************************************************************************/
public class AtLeast extends Regle {


	/** construit une nouvelle instance de cette classe */
	public AtLeast(CoNetcdfFile p_file, MessageErrorManager p_report, String p_errorLevel) {
		// Only variables are loaded, so an element whose type is not VARIABLE finds no list under
		// its own key.
		super(p_file, p_report, p_errorLevel);
		netcdfDatas.put("VARIABLE", netcdfFile.retournerVariables());
	}
	
	/**
	 * Effectue le controle MANDATORY variable seon la configuration de la regle AT_LEAST. 
	 * Les options d'erreur peuvent etre definies au niveau de l'element ou au
	 * niveau de la regle, l'option d'erreur de l'element prime sur le niveau de la regle.
	 *
	 * Le processus ce deroule comme suit:
	 * 
	 * 1) boucle sur les elements de la configuration (CoVariable)
	 * 2) si l'element possede un niveau d'erreur, il sur-ecrit le niveau d'erreur de la regle.
	 * 3) si la variable existe dans le fichier netcdf, appel de la methode verifierVariable et
	 *    manageErrorMessages est executee pour cette variable.
	 * 4) si aucune variable n'existe, une erreur listant toutes les variables de la regle est levee.
	 * 
	 * see also manageErrorMessages
	 * 				  
	 */
		@Override
		public void executerRegles(){
			boolean bAtLeast=false;
			CoVariable ruleVariable;
			List<CoVariable> variableList = new ArrayList<CoVariable>();
			// The rule passes as soon as one listed variable exists, but every existing variable
			// is still checked and reported with its own error level.
			for (ElementStructure elemRegle:ruleElements){
				// The element is tagged with the rule's block before it is checked, so its
				// messages are tied to AT_LEAST.
				elemRegle.elementBlocLevel=ruleBlocLevel;
				if(elemRegle instanceof CoVariable){
					ruleVariable = (CoVariable)elemRegle;
					variableList.add(ruleVariable);
					// The element's toString() is used as the key into netcdfDatas, and only
					// "VARIABLE" is loaded here.
					List<? extends ElementStructure> netcdfList=netcdfDatas.get(elemRegle.toString());
					String errorLevel=null;
					// An error level on the element wins over the rule's level; if neither is set,
					// errorLevel stays null.
					if(elemRegle.elementErrorLevel!=null)
				    {
					  errorLevel=elemRegle.elementErrorLevel;
				    }
				    else if(ruleErrorLevel!=null)
				    {
				      errorLevel=ruleErrorLevel;
				    }
					if(ruleVariable.variableExiste(netcdfList))
					{
						bAtLeast=true;
						manageErrorMessages(ruleVariable.verifierVariable(),errorLevel);
					}
				}
			}
			// Si aucune variable n'a ete trouve
			if(!bAtLeast){
				// Only the rule's error level applies here, because no single element is at fault.
					List<oco.erreur.Error> lstErreur = new ArrayList<oco.erreur.Error>();
					// Error 8 carries every listed variable name in configuration order, as built
					// by recupElemList.
					oco.erreur.Error erreur = new oco.erreur.Error(8, recupElemList(variableList), null);
					lstErreur.add(erreur);
					manageErrorMessages(lstErreur,ruleErrorLevel);
			}
		}
	
		//Construit une liste avec le nom de toutes les variables de la regle AT_LEAST
		private String recupElemList(List<CoVariable> variableList) {
			StringBuffer lstNom = new StringBuffer();
			Iterator<CoVariable> iter = variableList.iterator();
			while(iter.hasNext()){
				ElementStructure elem = iter.next();
				if(elem.identifyBy != null){
					lstNom.append(elem.identifyBy);
				}
				if (iter.hasNext()){
					lstNom.append(", ");
				}
			}
			return lstNom.toString();
		}
	
		//Recupere le message propriete selon le code erreur
		@Override
		protected String recupererMessageErreur(int codeErreur){
			String messProperties = null;
			switch(codeErreur)
			{
			case(8):
			  messProperties = ConstantesProperties.atLeastRule1;
			  break;
			case(10):
			  messProperties = ConstantesProperties.atLeastRule2;
			  break;
			case(11):
			  messProperties = ConstantesProperties.atLeastRule3;
			  break;
			case(12):
			  messProperties = ConstantesProperties.atLeastRule4;
			  break;
			case(14):
			  messProperties = ConstantesProperties.atLeastRule5;
			  break;
			case(15):
			  messProperties = ConstantesProperties.atLeastRule6;
			  break;
			case(16):
			  messProperties = ConstantesProperties.atLeastRule7;
			  break;
			case(17):
			  messProperties = ConstantesProperties.atLeastRule8;
			  break;
			case(20):
			  messProperties = ConstantesProperties.atLeastRule10;
			  break;
			case(21):
			  messProperties = ConstantesProperties.atLeastRule9;
			  break;
			}
			return messProperties;
		}

	}

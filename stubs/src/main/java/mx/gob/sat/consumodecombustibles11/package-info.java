// Stand-in (not the product) for the SAT "Consumo de Combustibles 1.1" schema binding: namespace.
@XmlSchema(namespace = "http://www.sat.gob.mx/ConsumoDeCombustibles11", elementFormDefault = XmlNsForm.QUALIFIED)
package mx.gob.sat.consumodecombustibles11;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

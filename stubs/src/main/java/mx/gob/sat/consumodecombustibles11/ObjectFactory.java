// Stand-in (not the product) for the SAT "Consumo de Combustibles 1.1" schema binding:
// the factory methods ComplementoConsumoCombustibles calls.
package mx.gob.sat.consumodecombustibles11;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public ConsumoDeCombustibles createConsumoDeCombustibles() {
        return new ConsumoDeCombustibles();
    }

    public ConsumoDeCombustibles.Conceptos createConsumoDeCombustiblesConceptos() {
        return new ConsumoDeCombustibles.Conceptos();
    }

    public ConsumoDeCombustibles.Conceptos.ConceptoConsumoDeCombustibles createConsumoDeCombustiblesConceptosConceptoConsumoDeCombustibles() {
        return new ConsumoDeCombustibles.Conceptos.ConceptoConsumoDeCombustibles();
    }

    public ConsumoDeCombustibles.Conceptos.ConceptoConsumoDeCombustibles.Determinados createConsumoDeCombustiblesConceptosConceptoConsumoDeCombustiblesDeterminados() {
        return new ConsumoDeCombustibles.Conceptos.ConceptoConsumoDeCombustibles.Determinados();
    }

    public ConsumoDeCombustibles.Conceptos.ConceptoConsumoDeCombustibles.Determinados.Determinado createConsumoDeCombustiblesConceptosConceptoConsumoDeCombustiblesDeterminadosDeterminado() {
        return new ConsumoDeCombustibles.Conceptos.ConceptoConsumoDeCombustibles.Determinados.Determinado();
    }
}
